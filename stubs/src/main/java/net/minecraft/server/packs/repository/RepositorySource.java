// Stand-in for Minecraft's net.minecraft.server.packs.repository.RepositorySource, written from this mod's calls.
package net.minecraft.server.packs.repository;

import java.util.function.Consumer;

public interface RepositorySource {
    /** loadPacks */
    void m_7686_(Consumer<Pack> onLoad);
}
