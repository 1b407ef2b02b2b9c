// Stand-in for Minecraft's net.minecraft.util.KeyDispatchDataCodec, written from this mod's calls.
package net.minecraft.util;

import com.mojang.serialization.Codec;

public record KeyDispatchDataCodec<A>(Codec<A> codec) {
}
