/*
 * Gives each Umvuthana follower its own remembered leader, checked before the original getLeader()
 * runs and replaced after every real resolution. The umvuthanaEnabled switch is read on each call,
 * so turning it off falls straight through to the original lookup.
 */
package bons.furious.mixin.mowziesmobs_c49;

import bons.furious.patch.mowziesmobs_c49.LeaderCache;

import com.bobmowzie.mowziesmobs.server.entity.umvuthana.EntityUmvuthanaFollower;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/** Same leader caching as for the Elokosa follower, applied to EntityUmvuthanaFollower. */
@Mixin(value = com.bobmowzie.mowziesmobs.server.entity.umvuthana.EntityUmvuthanaFollower.class, remap = false)
public abstract class UmvuthanaFollowerLeaderMixin {

    @Unique
    private LivingEntity bons$knownLeader;

    @WrapMethod(method = "getLeader()Lnet/minecraft/world/entity/LivingEntity;", remap = false)
    private LivingEntity bons$leader(Operation<LivingEntity> leaderResolve) {
        if (LeaderCache.umvuthanaEnabled) {
            LivingEntity cached = bons$knownLeader;
            // The mixin class is not the target type, so getLeaderUUID is reached through a cast
            // of this rather than a shadow method.
            EntityUmvuthanaFollower follower = (EntityUmvuthanaFollower) (Object) this;
            if (LeaderCache.keeps((LivingEntity) (Object) this, follower.getLeaderUUID(), cached)) {
                LeaderCache.announceUmvuthana();
                return cached;
            }
        }
        LivingEntity leader = leaderResolve.call();
        bons$knownLeader = leader;
        return leader;
    }
}
