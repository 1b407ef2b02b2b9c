// Stand-in for Blessfulled's org.aqutheseal.blessfulled.util.HurtTypes, written from this mod's calls.
package org.aqutheseal.blessfulled.util;

public enum HurtTypes {
    ONLY_BY_PLAYER
}
