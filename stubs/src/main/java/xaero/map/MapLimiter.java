// Stand-in for Xaero's World Map's xaero.map.MapLimiter, written from this mod's calls.
package xaero.map;

public class MapLimiter {
}
