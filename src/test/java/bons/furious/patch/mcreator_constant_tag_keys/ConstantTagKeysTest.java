/*
 * Tests ConstantTagKeys: an enabled caller returns one shared TagKey or ResourceLocation per
 * registry and id, the same across callers and method forms, while a disabled caller builds new
 * objects that are still equal; the switch comes from a system property read when the caller is
 * made.
 */
package bons.furious.patch.mcreator_constant_tag_keys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class ConstantTagKeysTest {
    @Test
    void aTagKeyIsBuiltOnceAndSharedByEveryCallerAndForm() {
        ResourceLocation id = new ResourceLocation("skarriermobs:burns");
        // Two separately built equal ids still give the same cached key.
        assertSame(TagCallers.SKARRIER.itemTag(id), TagCallers.SKARRIER.itemTag(new ResourceLocation("skarriermobs:burns")));
        // itemTag and the generic tag with Registries.f_256913_ give one instance, so both forms
        // use one row.
        assertSame(TagCallers.SKARRIER.itemTag(id), TagCallers.CNC.tag(Registries.f_256913_, id));
        assertSame(TagCallers.CNC.blockTag(id), TagCallers.SKARRIER.blockTag(id));
        // The cast to Object is needed because the two keys have different type parameters; the
        // same id under two registries gives two keys.
        assertNotSame((Object) TagCallers.CNC.blockTag(id), TagCallers.CNC.itemTag(id), "one row per registry");
        assertSame(TagCallers.CNC.location("cnc:logs"), TagCallers.SKARRIER.location("cnc:logs"));
    }

    @Test
    void aCallerSwitchedOffBuildsAFreshKeyEveryTime() {
        ConstantTagKeys.Caller off = ConstantTagKeys.caller("k", "constantTagKeysOffTest", "test");
        off.enabled = false;
        ResourceLocation id = new ResourceLocation("cnc:logs");
        assertEquals(off.itemTag(id), off.itemTag(id));
        assertEquals(off.blockTag(id), TagCallers.CNC.blockTag(id));
        // A disabled caller's location builds a new object on each call.
        assertNotSame(off.location("cnc:logs"), off.location("cnc:logs"));
    }

    @Test
    void theFlagIsReadWhenTheCallerIsMade() {
        // The property name is "bons_and_furious." plus the caller's second argument; the value
        // FALSE gives a disabled caller.
        System.setProperty("bons_and_furious.constantTagKeysFlagTest", "FALSE");
        try {
            assertEquals(false, ConstantTagKeys.caller("k", "constantTagKeysFlagTest", "test").enabled);
        } finally {
            System.clearProperty("bons_and_furious.constantTagKeysFlagTest");
        }
        // Once the property is cleared a new caller is enabled, showing the flag is read at
        // creation, not per call.
        assertEquals(true, ConstantTagKeys.caller("k", "constantTagKeysFlagTest", "test").enabled);
    }
}
