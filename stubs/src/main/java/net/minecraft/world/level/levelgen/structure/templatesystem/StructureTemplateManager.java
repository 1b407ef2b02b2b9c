// Stand-in for Minecraft's net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager, written from this mod's calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    /** loadFromResource: no resources are served here, so nothing is found. */
    private Optional<StructureTemplate> m_230427_(ResourceLocation location) {
        // Always empty, unlike Minecraft, which loads templates from bundled resources.
        return Optional.empty();
    }
}
