// Stand-in for Fowl Play's aqario.fowlplay.common.util.TargetingUtil, written from this mod's calls.
package aqario.fowlplay.common.util;

public final class TargetingUtil {
}
