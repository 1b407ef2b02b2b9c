// Stand-in for Minecraft's net.minecraft.server.packs.resources.FallbackResourceManager, written from this mod's calls.
// The stack of packs of one namespace; no pack here serves resources.
package net.minecraft.server.packs.resources;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;

public class FallbackResourceManager implements ResourceManager {
    /** getResourceStack: what each pack of the stack holds under the id, bottom pack first. */
    public List<Resource> m_213829_(ResourceLocation id) {
        return Lists.reverse(new ArrayList<>());
    }

    /** One pack of the stack and its filter. */
    record PackEntry(String name, PackResources resources, Predicate<ResourceLocation> filter) {
    }
}
