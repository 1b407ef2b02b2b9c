/*
 * Exercises CucumberTagTooltips.handled on stub tooltip events whose item reports either one
 * cucumber tag or none. The test sets f_92125_ on the client's f_91066_ and toggles the
 * ENABLE_TAG_TOOLTIPS config to show when handled answers true and how many lines it adds.
 */
package bons.furious.patch.cucumber_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.blakebr0.cucumber.config.ModConfigs;

import java.util.ArrayList;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import org.junit.jupiter.api.Test;

class CucumberTagTooltipsTest {
    /**
     * Builds an event for an anonymous ItemStack whose m_204131_ stream yields one cucumber:tagged
     * key when tagged is true and nothing otherwise; the tooltip list starts empty so added lines
     * can be counted.
     */
    static ItemTooltipEvent tooltip(boolean tagged) {
        return new ItemTooltipEvent(new ItemStack(new Item()) {
            @Override
            public Stream<TagKey<Item>> m_204131_() {
                return tagged ? Stream.of(TagKey.m_203882_(null, new net.minecraft.resources.ResourceLocation("cucumber", "tagged"))) : Stream.empty();
            }
        }, new ArrayList<>());
    }

    @Test
    void theCtrlPromptIsDecidedFromTheFirstTagAlone() {
        Minecraft client = new Minecraft();
        ItemTooltipEvent tagged = tooltip(true), plain = tooltip(false);
        assertFalse(CucumberTagTooltips.handled(tagged), "without advanced tooltips");
        client.f_91066_.f_92125_ = true;
        assertTrue(CucumberTagTooltips.handled(tagged));
        assertTrue(CucumberTagTooltips.handled(plain));
        // The tagged item gets one added line and the untagged one none, though handled answered
        // true for both.
        assertEquals(1, tagged.getToolTip().size());
        assertEquals(0, plain.getToolTip().size());
        ModConfigs.ENABLE_TAG_TOOLTIPS.set(false);
        // The finally restores the shared config value so later tests see tag tooltips enabled.
        try {
            assertFalse(CucumberTagTooltips.handled(tagged));
        } finally {
            ModConfigs.ENABLE_TAG_TOOLTIPS.set(true);
        }
    }
}
