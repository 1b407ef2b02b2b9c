// Stand-in for Corpse's de.maxhenkel.corpse.Main, written from this mod's calls.
package de.maxhenkel.corpse;

import de.maxhenkel.corpse.config.ServerConfig;

public class Main {
    public static ServerConfig SERVER_CONFIG = new ServerConfig();
}
