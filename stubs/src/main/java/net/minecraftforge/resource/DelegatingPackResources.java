// Stand-in for Forge's net.minecraftforge.resource.DelegatingPackResources, written from this mod's calls.
package net.minecraftforge.resource;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

public class DelegatingPackResources implements PackResources {
    private final List<PackResources> delegates;

    public DelegatingPackResources(List<? extends PackResources> packs) {
        this.delegates = List.copyOf(packs);
    }

    public Collection<PackResources> getChildren() {
        return delegates;
    }

    /** listResources (nothing to list here). */
    @Override
    public void m_8031_(PackType type, String namespace, String path, ResourceOutput output) {
    }
}
