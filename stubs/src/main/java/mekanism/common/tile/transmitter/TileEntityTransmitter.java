// Stand-in for Mekanism's mekanism.common.tile.transmitter.TileEntityTransmitter, written from this mod's calls.
package mekanism.common.tile.transmitter;

public class TileEntityTransmitter {
}
