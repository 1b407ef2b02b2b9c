// Stand-in for Minecraft's net.minecraft.world.entity.ai.village.poi.PoiManager, written from this mod's calls.
package net.minecraft.world.entity.ai.village.poi;

import net.minecraft.world.level.chunk.storage.SectionStorage;

public class PoiManager extends SectionStorage<PoiSection> {
    public enum Occupancy {
        HAS_SPACE, IS_OCCUPIED, ANY
    }
}
