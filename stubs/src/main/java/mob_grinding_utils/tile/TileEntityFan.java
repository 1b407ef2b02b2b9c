// Stand-in for Mob Grinding Utils' mob_grinding_utils.tile.TileEntityFan, written from this mod's calls.
package mob_grinding_utils.tile;

public class TileEntityFan {
}
