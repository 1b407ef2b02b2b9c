// Stand-in for Fluidium's me.kall.fluidium.common.data.ActiveChunks, written from this mod's calls.
package me.kall.fluidium.common.data;

import java.util.HashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public class ActiveChunks {
    /** The dimensions whose active chunks are rebuilt. */
    public static final Set<ResourceLocation> UPDATE_REQUIRED = new HashSet<>();
}
