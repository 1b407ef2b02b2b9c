// Stand-in for Supplementaries's net.mehvahdjukaar.supplementaries.common.block.tiles.EndermanSkullBlockTile, written from this mod's calls.
package net.mehvahdjukaar.supplementaries.common.block.tiles;

public class EndermanSkullBlockTile {
}
