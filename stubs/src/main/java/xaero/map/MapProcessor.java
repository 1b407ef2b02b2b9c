// Stand-in for Xaero's World Map's xaero.map.MapProcessor, written from this mod's calls.
package xaero.map;

public class MapProcessor {
}
