// Stand-in for Fowl Play's aqario.fowlplay.common.util.CylindricalRadius, written from this mod's calls.
package aqario.fowlplay.common.util;

public record CylindricalRadius(int horizontal) {
}
