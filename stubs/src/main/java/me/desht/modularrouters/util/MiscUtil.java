// Stand-in for Modular Routers' me.desht.modularrouters.util.MiscUtil, written from this mod's calls.
package me.desht.modularrouters.util;

import net.minecraft.core.Direction;

public class MiscUtil {
    /** Every direction. */
    public static final Direction[] DIRECTIONS = Direction.values();
}
