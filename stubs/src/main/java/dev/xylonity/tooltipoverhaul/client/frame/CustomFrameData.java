// Stand-in for Tooltip Overhaul's dev.xylonity.tooltipoverhaul.client.frame.CustomFrameData, written from this mod's calls.
package dev.xylonity.tooltipoverhaul.client.frame;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

public class CustomFrameData {
    /** The item tag names the frame matches. */
    private final List<String> tags;

    public CustomFrameData(List<String> tags) {
        this.tags = tags;
    }

    /** The frame's tag names parsed into item tag keys. */
    public List<TagKey<Item>> getTagKeys() {
        return tags.stream().map(name -> TagKey.m_203882_(Registries.f_256913_, new ResourceLocation(name))).toList();
    }
}
