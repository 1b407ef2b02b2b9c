// Stand-in for Forge's net.minecraftforge.fml.loading.LoadingModList, written from this mod's calls.
// It answers from the mods that the stand-in launcher or a test names with standIn(...).
package net.minecraftforge.fml.loading;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraftforge.fml.loading.moddiscovery.ModFileInfo;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

public class LoadingModList {
    private static volatile LoadingModList current;

    private final Map<String, ModFileInfo> files = new LinkedHashMap<>();

    private LoadingModList(Collection<String> loaded) {
        for (String entry : loaded) {
            String id = entry.trim();
            if (id.isEmpty()) continue;
            int at = id.indexOf('@');
            ModInfo info = at < 0 ? new ModInfo(id, "0") : new ModInfo(id.substring(0, at), id.substring(at + 1));
            files.put(info.getModId(), new ModFileInfo(List.of(info)));
        }
    }

    /** Stand-in only: the loaded mods, each "id" or "id@version"; null leaves no list, as before FML has one. */
    public static void standIn(Collection<String> loaded) {
        current = loaded == null ? null : new LoadingModList(loaded);
    }

    public static LoadingModList get() {
        return current;
    }

    public ModFileInfo getModFileById(String modId) {
        return files.get(modId);
    }

    public List<ModInfo> getMods() {
        return files.values().stream().flatMap(file -> file.getMods().stream()).toList();
    }
}
