/*
 * Before getStack in RageGlove and HandOfCreation calls EntityCakyHandler.resolveWith, reports the
 * entity and key to FtStreaks.used. The ModifyArg targets argument 0, the entity, but declares the
 * full argument list so the key is visible too. It returns the same entity, so the resolveWith
 * call goes ahead unchanged.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtStreaks;

import net.minecraft.world.entity.Entity;
import net.rtxyd.fallen.lib.util.IObjectCaky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;

@Mixin(targets = {"net.kayn.fallen_traits.content.item.curio.RageGlove",
        "net.kayn.fallen_traits.content.item.curio.HandOfCreation"}, remap = false)
public abstract class FtStreakMarkMixin {
    @ModifyArg(method = "getStack",
            at = @At(value = "INVOKE", target = "Lnet/rtxyd/fallen/lib/runtime/forgemod/util/EntityCakyHandler;resolveWith(Lnet/minecraft/world/entity/Entity;Ljava/lang/String;Lnet/rtxyd/fallen/lib/util/IObjectCaky$Type;Lnet/rtxyd/fallen/lib/util/IObjectCaky$CakyLoader;Lnet/rtxyd/fallen/lib/util/IObjectCaky$CakyReviewer;)Ljava/lang/Object;"),
            require = 1, allow = 1, index = 0)
    private Entity bons$fallentraitsCoo49StreakMark(Entity entity, String key, IObjectCaky.Type type, IObjectCaky.CakyLoader loader, IObjectCaky.CakyReviewer reviewer) {
        FtStreaks.used(entity, key);
        return entity;
    }
}
