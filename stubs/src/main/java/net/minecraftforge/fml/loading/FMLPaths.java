// Stand-in for Forge's net.minecraftforge.fml.loading.FMLPaths, written from this mod's calls.
// The config folder is the system property bons_and_furious.configDir, else ./config.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    public Path get() {
        return Path.of(System.getProperty("bons_and_furious.configDir", "config")).toAbsolutePath();
    }
}
