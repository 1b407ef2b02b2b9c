// Stand-in for Distant Horizons' com.seibel.distanthorizons.core.file.structure.ClientOnlySaveStructure, written from this mod's calls.
package com.seibel.distanthorizons.core.file.structure;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

public class ClientOnlySaveStructure {
    private final ConcurrentHashMap<Object, File> levelWrapperToFileMap = new ConcurrentHashMap<>();

    /** The save folder of a level wrapper, made on first use. */
    public File getSaveFolder(Object levelWrapper) {
        return levelWrapperToFileMap.computeIfAbsent(levelWrapper, wrapper -> new File(String.valueOf(wrapper)));
    }

    @Override
    public String toString() {
        return "ClientOnlySaveStructure" + levelWrapperToFileMap.values();
    }
}
