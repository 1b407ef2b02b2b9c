/*
 * Gives Entity's m_6210_ a shortcut for entities that RefreshSkip.alwaysSkip accepts. The Forge
 * size event call is wrapped so those entities get their Size from RefreshSkip.unposted. A flag
 * shared between the two wrappers then keeps m_20090_ from running later in that same call. The
 * second wrapper reads the flag the first one sets, so it only has effect when the event call
 * comes first in m_6210_.
 */
package bons.furious.mixin.mob_refresh_c49;

import bons.furious.patch.mob_refresh_c49.RefreshSkip;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.llamalad7.mixinextras.sugar.Share;
import com.llamalad7.mixinextras.sugar.ref.LocalBooleanRef;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.event.entity.EntityEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = Entity.class, priority = 1050, remap = false)
public abstract class RefreshSkipAlwaysMixin {

    // Entities that RefreshSkip.alwaysSkip accepts get their Size built by RefreshSkip.unposted instead of
    // through the posted event; everything else runs through the event unchanged.
    @WrapOperation(method = "m_6210_",
        at = @At(value = "INVOKE", target = "Lnet/minecraftforge/event/ForgeEventFactory;getEntitySizeForge(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/entity/Pose;Lnet/minecraft/world/entity/EntityDimensions;Lnet/minecraft/world/entity/EntityDimensions;F)Lnet/minecraftforge/event/entity/EntityEvent$Size;"),
        require = 1, allow = 1)
    private EntityEvent.Size bons$alwaysSizeEvent(Entity self, Pose pose, EntityDimensions before, EntityDimensions after,
                                                  float eyeAfter, Operation<EntityEvent.Size> original,
                                                  @Share("bons$mob_refresh_c49Always") LocalBooleanRef unposted) {
        if (RefreshSkip.alwaysSkip(self, before, after, eyeAfter)) {
            // A @Share LocalBooleanRef is a fresh local for each m_6210_ call, so it starts false
            // and is set only on this branch.
            unposted.set(true);
            // The returned Size is built from the same pose, dimensions and eye height, so m_6210_
            // carries on with it as it would with a posted event.
            return RefreshSkip.unposted(self, pose, before, after, eyeAfter);
        }

        // Entities that are not accepted leave the flag false, so the m_20090_ call below still
        // runs for them.
        return original.call(self, pose, before, after, eyeAfter);
    }

    // Skipped when the size event above was not posted.
    @WrapOperation(method = "m_6210_",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_20090_()V"),
        require = 1, allow = 1)
    private void bons$alwaysReapply(Entity self, Operation<Void> original,
                                    @Share("bons$mob_refresh_c49Always") LocalBooleanRef unposted) {
        if (!unposted.get()) {
            original.call(self);
        }
    }
}
