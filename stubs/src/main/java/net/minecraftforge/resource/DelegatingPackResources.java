// Stand-in for Forge's net.minecraftforge.resource.DelegatingPackResources, written from this mod's calls.
package net.minecraftforge.resource;

import java.util.Collection;
import java.util.List;

import net.minecraft.server.packs.PackResources;

/**
 * Forge's version serves resources from its children; this stub serves none.
 */
public class DelegatingPackResources implements PackResources {
    private final List<PackResources> delegates;

    public DelegatingPackResources(List<? extends PackResources> packs) {
        this.delegates = List.copyOf(packs);
    }

    public Collection<PackResources> getChildren() {
        return delegates;
    }
}
