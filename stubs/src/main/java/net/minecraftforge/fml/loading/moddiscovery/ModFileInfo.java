// Stand-in for Forge's net.minecraftforge.fml.loading.moddiscovery.ModFileInfo, written from this mod's calls.
package net.minecraftforge.fml.loading.moddiscovery;

import java.util.List;

public class ModFileInfo {
    private final List<ModInfo> mods;

    public ModFileInfo(List<ModInfo> mods) {
        this.mods = mods;
    }

    public List<ModInfo> getMods() {
        return mods;
    }
}
