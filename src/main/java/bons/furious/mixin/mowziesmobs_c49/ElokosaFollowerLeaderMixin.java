/*
 * Remembers the leader each Elokosa follower resolves, so getLeader() can skip the original lookup
 * while LeaderCache still accepts the remembered entity. The stored leader belongs to one follower
 * instance and is written only by the wrapper, after a real resolution.
 */
package bons.furious.mixin.mowziesmobs_c49;

import bons.furious.patch.mowziesmobs_c49.LeaderCache;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/** Returns the last resolved leader while LeaderCache still accepts it for the
 *  follower's leader UUID; otherwise resolves through the original getLeader()
 *  and remembers the result. */
@Mixin(targets = "com.bobmowzie.mowziesmobs.server.entity.elokosa.EntityElokosaFollower", remap = false)
public abstract class ElokosaFollowerLeaderMixin {

    /**
     * Starts null and holds whatever the last original getLeader() call returned, null included.
     */
    @Unique
    private LivingEntity bons$knownLeader;

    @Shadow public abstract Optional<UUID> getLeaderUUID();

    @WrapMethod(method = "getLeader()Lnet/minecraft/world/entity/LivingEntity;", remap = false)
    private LivingEntity bons$leader(Operation<LivingEntity> leaderResolve) {
        if (LeaderCache.elokosaEnabled) {
            LivingEntity cached = bons$knownLeader;
            if (LeaderCache.keeps((LivingEntity) (Object) this, getLeaderUUID(), cached)) {
                LeaderCache.announceElokosa();
                return cached;
            }
        }
        LivingEntity leader = leaderResolve.call();
        // Stored even when no leader is found, so the next keeps check sees null rather than an
        // older entity.
        bons$knownLeader = leader;
        return leader;
    }
}
