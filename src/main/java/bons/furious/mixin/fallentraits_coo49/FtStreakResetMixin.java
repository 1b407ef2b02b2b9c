/*
 * Replaces both resolveWith calls in FTEvents.onHurt with FtStreaks.reset. That method receives
 * every original argument, and its result stands in for what resolveWith would have returned.
 * Require and allow of 2 make loading fail unless exactly two such calls are found. The handler is
 * static to match onHurt.
 */
package bons.furious.mixin.fallentraits_coo49;

import bons.furious.patch.fallentraits_coo49.FtStreaks;

import net.minecraft.world.entity.Entity;
import net.rtxyd.fallen.lib.util.IObjectCaky;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "net.kayn.fallen_traits.events.FTEvents", remap = false)
public abstract class FtStreakResetMixin {
    @Redirect(method = "onHurt(Lnet/minecraftforge/event/entity/living/LivingHurtEvent;)V",
            at = @At(value = "INVOKE", target = "Lnet/rtxyd/fallen/lib/runtime/forgemod/util/EntityCakyHandler;resolveWith(Lnet/minecraft/world/entity/Entity;Ljava/lang/String;Lnet/rtxyd/fallen/lib/util/IObjectCaky$Type;Lnet/rtxyd/fallen/lib/util/IObjectCaky$CakyLoader;Lnet/rtxyd/fallen/lib/util/IObjectCaky$CakyReviewer;)Ljava/lang/Object;"),
            require = 2, allow = 2)
    private static Object bons$fallentraitsCoo49StreakReset(Entity entity, String key, IObjectCaky.Type type, IObjectCaky.CakyLoader loader, IObjectCaky.CakyReviewer reviewer) {
        return FtStreaks.reset(entity, key, type, loader, reviewer);
    }
}
