/*
 * Adds an unused unique static method returning true to ForgeHooks and injects nothing, the same
 * marker pattern as ElVisibilityLookMixin.
 */
package bons.furious.mixin.enigmaticlegacy_coo49;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** see {@link ElVisibilityLookMixin} */
@Mixin(targets = "net.minecraftforge.common.ForgeHooks", priority = 999_999, remap = false)
public abstract class ElVisibilityHooksLookMixin {
    @Unique
    private static boolean bons$enigmaticlegacyCoo49HooksLook() {
        return true;
    }
}
