// Stand-in for Forge's net.minecraftforge.fml.ModList, written from this mod's calls; it answers from LoadingModList.
package net.minecraftforge.fml;

import java.util.List;

import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.forgespi.language.IModInfo;

public class ModList {
    private final LoadingModList list;

    private ModList(LoadingModList list) {
        this.list = list;
    }

    public static ModList get() {
        LoadingModList list = LoadingModList.get();
        return list == null ? null : new ModList(list);
    }

    public boolean isLoaded(String modId) {
        return list.getModFileById(modId) != null;
    }

    public List<IModInfo> getMods() {
        return List.copyOf(list.getMods());
    }
}
