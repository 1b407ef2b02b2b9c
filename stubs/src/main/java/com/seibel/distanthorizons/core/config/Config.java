// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.config.Config, written from this mod's calls.
package com.seibel.distanthorizons.core.config;

import com.seibel.distanthorizons.core.config.types.ConfigEntry;

public class Config {
    public static class Client {
        public static class Advanced {
            public static class Graphics {
                public static class Quality {
                    /** The LOD render radius, in chunks. */
                    public static ConfigEntry<Integer> lodChunkRenderDistanceRadius = new ConfigEntry<>(128);
                }
            }
        }
    }
}
