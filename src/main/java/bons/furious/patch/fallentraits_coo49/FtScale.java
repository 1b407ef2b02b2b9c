/*
 * Caches the SizeTrait scale per entity for one client tick. clientTickStart advances a shared
 * stamp, and scale compares the entity's kept stamp with it. On a mismatch scale calls the
 * original and keeps the new value with the current stamp. Calls off the render thread, or on
 * entities without the memo, always go to the original.
 */
package bons.furious.patch.fallentraits_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.world.entity.Entity;

/**
 * Fallen Traits' SizeTrait render scale, asked once per entity per client tick: the render thread keeps the scale on
 * the entity (FtScaleMemo) with the tick's stamp and answers from it until the next tick begins.
 */
public final class FtScale {
    /** The current client tick's stamp; never 0, the stamp of an entity that kept nothing yet. */
    private static volatile int stamp = 1;

    private FtScale() {
    }

    /** A client tick begins: the scales kept so far are out of date. */
    public static void clientTickStart() {
        int next = stamp + 1;
        // Skipping 0 on wrap keeps the stamp from matching an entity that never kept a scale.
        // After Integer.MAX_VALUE the next stamp is MIN_VALUE, and after -1 it jumps to 1.
        stamp = next == 0 ? 1 : next;
    }

    /** SizeTrait.getScale(entity), kept for the tick on the render thread. */
    public static float scale(Entity entity, Operation<Float> original) {
        if (!(entity instanceof FtScaleMemo memo) || !RenderSystem.isOnRenderThread()) return original.call(entity);
        // The stamp is read once, so the comparison and the kept value use the same stamp even if
        // a new tick starts in between.
        int now = stamp;
        if (memo.bons$fallentraitsCoo49ScaleTick() == now) return memo.bons$fallentraitsCoo49Scale();
        float scale = original.call(entity);
        memo.bons$fallentraitsCoo49KeepScale(now, scale);
        return scale;
    }
}
