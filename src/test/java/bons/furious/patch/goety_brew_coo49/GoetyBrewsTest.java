package bons.furious.patch.goety_brew_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Polarice3.Goety.common.effects.brew.BrewEffects;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TagsUpdatedEvent;
import net.minecraftforge.registries.IdMappingEvent;

import org.junit.jupiter.api.Test;

class GoetyBrewsTest {
    @Test
    void withoutTheVillagersTagEveryPageBuildsItsOwnTable() {
        int[] built = {0};
        BrewEffects first = GoetyBrews.table(args -> {
            built[0]++;
            return new BrewEffects();
        });
        BrewEffects second = GoetyBrews.table(args -> {
            built[0]++;
            return new BrewEffects();
        });
        assertNotSame(first, second);
        assertEquals(2, built[0]);
    }

    @Test
    void tagReloadsAndIdRemapsMoveTheGenerations() {
        GoetyBrews.table(args -> new BrewEffects());
        int tags = GoetyBrews.tagGeneration, ids = GoetyBrews.idGeneration;
        MinecraftForge.EVENT_BUS.post(new TagsUpdatedEvent());
        MinecraftForge.EVENT_BUS.post(new IdMappingEvent());
        assertEquals(tags + 1, GoetyBrews.tagGeneration);
        assertEquals(ids + 1, GoetyBrews.idGeneration);
    }

    /** A Goety member, walked field by field. */
    static final class Page {
        final Map<String, Object> effects = new LinkedHashMap<>();
    }

    @Test
    void theShadowComparisonNamesTheFirstDifference() {
        Page a = new Page(), b = new Page();
        assertNull(GoetyBrews.difference(a, b));
        a.effects.put("x", 1);
        a.effects.put("y", 2);
        b.effects.put("y", 2);
        b.effects.put("x", 1);
        assertTrue(GoetyBrews.difference(a, b).startsWith("effects: keys in another order"));
        b.effects.clear();
        b.effects.put("x", 1);
        b.effects.put("y", 3);
        assertEquals("effects[y]: 2 vs 3", GoetyBrews.difference(a, b));
        assertTrue(GoetyBrews.difference(a, new Object()).startsWith("not comparable"));
    }
}
