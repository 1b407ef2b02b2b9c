// Stand-in for FTB Chunks' dev.ftb.mods.ftbchunks.client.gui.ChunkScreen, written from this mod's calls.
package dev.ftb.mods.ftbchunks.client.gui;

public class ChunkScreen {
}
