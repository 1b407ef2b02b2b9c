// Stand-in for FTB Chunks's dev.ftb.mods.ftbchunks.api.ClaimedChunkManager, written from this mod's calls.
package dev.ftb.mods.ftbchunks.api;

public interface ClaimedChunkManager {
}
