/*
 * Declares a long getter for lastSwingTick, on a mixin with an empty target list, so no class
 * receives it.
 */
package bons.furious.mixin.betterspellcasting_coo49;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * The tick of the wielder's last swing, read from Better Spellcasting's per-entity combo state (the values of
 * {@code AttackSpellHandler.serverCombo}). The code does not name that class, so this accessor has no target yet.
 */
@Mixin(targets = {}, remap = false)
public interface BscComboStateAccessor {
    // remap false keeps the field name lastSwingTick exactly as written.
    @Accessor(value = "lastSwingTick", remap = false)
    long bons$betterspellcastingCoo49LastSwingTick();
}
