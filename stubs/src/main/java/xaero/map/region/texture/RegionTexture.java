// Stand-in for Xaero's World Map's xaero.map.region.texture.RegionTexture, written from this mod's calls.
package xaero.map.region.texture;

public class RegionTexture {
}
