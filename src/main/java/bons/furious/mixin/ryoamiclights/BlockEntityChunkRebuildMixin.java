/*
 * Adds to BlockEntity a set of chunk positions stored as longs, and a method that passes each one
 * to RyoamicLights.scheduleChunkRebuild with the caller's LevelRenderer, in the set's iteration
 * order.
 */
package bons.furious.mixin.ryoamiclights;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.thinkingstudio.ryoamiclights.RyoamicLights;

@Mixin(value = BlockEntity.class, priority = 1500, remap = false)
public abstract class BlockEntityChunkRebuildMixin {
    @Shadow
    protected Level f_58857_;

    /**
     * Positions of lit chunks to rebuild. The method below iterates this set without a null check,
     * so it must be assigned before rebuilds are scheduled.
     */
    private LongOpenHashSet ryoamiclights$trackedLitChunkPos;

    // Schedules rebuilds of the tracked lit chunks only for the client's current level.
    public void ryoamiclights$scheduleTrackedChunksRebuild(final LevelRenderer levelRenderer) {
        // Compares by reference with the client's current level, so a block entity from any other
        // level instance schedules nothing.
        if (this.f_58857_ != Minecraft.m_91087_().f_91073_) return;

        LongIterator iterator = this.ryoamiclights$trackedLitChunkPos.iterator();
        while (iterator.hasNext()) RyoamicLights.scheduleChunkRebuild(levelRenderer, iterator.nextLong());
    }
}
