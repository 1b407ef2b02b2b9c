package bons.furious.patch.tooltipoverhaul_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.xylonity.tooltipoverhaul.client.frame.CustomFrameData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;

import org.junit.jupiter.api.Test;

class FrameTagKeysTest {
    final AtomicInteger parses = new AtomicInteger();
    final Operation<List<TagKey<Item>>> parse = args -> {
        parses.incrementAndGet();
        return ((CustomFrameData) args[0]).getTagKeys();
    };

    @Test
    void aFrameKeepsItsKeysWithTheNamesTheyCameFrom() {
        List<String> names = new ArrayList<>(List.of("minecraft:swords", "forge:gems"));
        CustomFrameData frame = new CustomFrameData(names);
        FrameTagKeys.Memo memo = FrameTagKeys.rebuild(frame, names, null, parse);
        assertTrue(memo.keep());
        assertEquals(2, memo.keys().size());
        assertEquals(1, parses.get());
        assertTrue(memo.builtFrom(names));
        assertFalse(memo.builtFrom(List.of(new String("minecraft:swords"), new String("forge:gems"))));
        assertFalse(memo.builtFrom(names.subList(0, 1)));
        names.set(1, "forge:ingots");
        assertFalse(memo.builtFrom(names));
    }

    @Test
    void withoutNamesOrSwitchedOffNothingIsKept() {
        CustomFrameData frame = new CustomFrameData(List.of());
        assertFalse(FrameTagKeys.rebuild(frame, null, null, parse).keep());
        FrameTagKeys.enabled = false;
        try {
            FrameTagKeys.Memo memo = FrameTagKeys.rebuild(frame, List.of(), null, parse);
            assertFalse(memo.keep());
            assertFalse(memo.builtFrom(List.of()));
        } finally {
            FrameTagKeys.enabled = true;
        }
        assertEquals(2, parses.get());
    }
}
