// Stand-in for Forge's net.minecraftforge.fml.ModList, written from this mod's calls; it answers from LoadingModList.
package net.minecraftforge.fml;

import net.minecraftforge.fml.loading.LoadingModList;

public class ModList {
    private final LoadingModList list;

    private ModList(LoadingModList list) {
        this.list = list;
    }

    public static ModList get() {
        LoadingModList list = LoadingModList.get();
        // A new instance each call, unlike Forge, which returns one shared list.
        return list == null ? null : new ModList(list);
    }

    public boolean isLoaded(String modId) {
        return list.getModFileById(modId) != null;
    }

    public java.util.List<net.minecraftforge.forgespi.language.IModInfo> getMods() {
        return java.util.List.copyOf(list.getMods());
    }

    /** The mod's file: the stand-in mod list is read from mod ids, so no mod has a file here. */
    public net.minecraftforge.forgespi.language.IModFileInfo getModFileById(String modId) {
        return null;
    }
}
