// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.client.FTBChunksClient, written from this mod's calls.
package dev.ftb.mods.ftbchunks.client;

public class FTBChunksClient {
}
