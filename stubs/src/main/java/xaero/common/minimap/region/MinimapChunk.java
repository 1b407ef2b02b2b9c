// Stand-in for Xaero's Minimap's xaero.common.minimap.region.MinimapChunk, written from this mod's calls.
package xaero.common.minimap.region;

public class MinimapChunk {
}
