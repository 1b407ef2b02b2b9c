// Stand-in for Blessfulled's org.aqutheseal.blessfulled.BSClientConfig, written from this mod's calls.
package org.aqutheseal.blessfulled;

import org.aqutheseal.blessfulled.util.HurtTypes;

public class BSClientConfig {
    public static HurtTypes hurtConfiguration;
}
