/*
 * Adds to Entity a set of chunk positions stored as longs, and a method that passes each one to
 * RyoamicLights.scheduleChunkRebuild with the caller's LevelRenderer, in the set's iteration
 * order.
 */
package bons.furious.mixin.ryoamiclights;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.thinkingstudio.ryoamiclights.RyoamicLights;

@Mixin(value = Entity.class, priority = 1500, remap = false)
public abstract class EntityChunkRebuildMixin {
    @Shadow
    private Level f_19853_;

    /**
     * Positions of lit chunks to rebuild. They are iterated without a null check, so the set must
     * be assigned before rebuilds are scheduled.
     */
    private LongOpenHashSet ryoamiclights$trackedLitChunkPos;

    // Schedules rebuilds of the tracked lit chunks only for the client's current level.
    public void ryoamiclights$scheduleTrackedChunksRebuild(final LevelRenderer levelRenderer) {
        // Compares by reference, so an entity belonging to any level other than the client's
        // current one schedules nothing.
        if (Minecraft.m_91087_().f_91073_ != this.f_19853_) return;

        LongIterator iterator = this.ryoamiclights$trackedLitChunkPos.iterator();
        while (iterator.hasNext()) RyoamicLights.scheduleChunkRebuild(levelRenderer, iterator.nextLong());
    }
}
