/*
 * Lets the Mowzie's Mobs boss music stop broadcast in the entity tick go out at most once per
 * start. Both entity event broadcasts in the tick method are matched by ordinal. The first clears
 * a per-entity flag and always proceeds. The second proceeds only when BossMusicStops.sendStop
 * allows it for that flag, and then sets the flag.
 */
package bons.furious.mixin.boss_music_c49;

import bons.furious.patch.boss_music_c49.BossMusicStops;

import com.bobmowzie.mowziesmobs.server.entity.MowzieEntity;
import com.llamalad7.mixinextras.injector.v2.WrapWithCondition;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = MowzieEntity.class, remap = false)
public abstract class MowzieBossMusicStopOnceMixin {
    /**
     * Per-entity flag, false on a new entity, set once a stop broadcast has passed since the last
     * start broadcast.
     */
    @Unique
    private boolean bons$stopSent;

    // First entity event broadcast in tick: music start, which re-arms the stop.
    @WrapWithCondition(
            method = "m_8119_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7605_(Lnet/minecraft/world/entity/Entity;B)V", ordinal = 0),
            require = 1,
            allow = 1
    )
    private boolean bons$play(Level level, Entity entity, byte event) {
        bons$stopSent = false;
        // The start broadcast is never suppressed; only the flag reset is added.
        return true;
    }

    // Second entity event broadcast in tick: music stop, gated by BossMusicStops.
    @WrapWithCondition(
            method = "m_8119_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/Level;m_7605_(Lnet/minecraft/world/entity/Entity;B)V", ordinal = 1),
            require = 1,
            allow = 1
    )
    private boolean bons$stop(Level level, Entity entity, byte event) {
        // Returning false skips the broadcast and leaves the flag as it was, so a later tick can
        // try the stop again.
        if (!BossMusicStops.sendStop(BossMusicStops.mowziesmobs, bons$stopSent)) return false;
        bons$stopSent = true;
        return true;
    }
}
