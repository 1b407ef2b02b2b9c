// Stand-in for Minecraft's net.minecraft.world.ticks.ScheduledTick, written from this mod's calls.
package net.minecraft.world.ticks;

import net.minecraft.core.BlockPos;

/** f_193377_: pos. */
public record ScheduledTick<T>(BlockPos f_193377_) {
}
