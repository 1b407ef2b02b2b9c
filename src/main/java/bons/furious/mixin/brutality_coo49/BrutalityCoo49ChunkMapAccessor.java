/*
 * Exposes ChunkMap's int-keyed map field f_140150_ through a generated getter, typed with a
 * wildcard value so callers cast entries themselves.
 */
package bons.furious.mixin.brutality_coo49;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.server.level.ChunkMap;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(value = ChunkMap.class, remap = false)
public interface BrutalityCoo49ChunkMapAccessor {
    @Accessor("f_140150_")
    Int2ObjectMap<?> bons$brutalityCoo49EntityMap();
}
