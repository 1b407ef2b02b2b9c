/*
 * Tests TagKeyReuse, which answers item filters' tag checks with a TagKey already proven and
 * stored on the filter's TagData through VerifiedKeyHolder. The loader loads TagData with the duck
 * mixin applied, together with TagKeyReuse and TagFilterItem, so those classes are reached by
 * reflection through that loader. Answers are ints: 1 when the target carries the tag, 2 when it
 * does not, and 0 to leave the check to the mod.
 */
package bons.furious.patch.itemfilters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import dev.latvian.mods.itemfilters.item.TagFilterItem;

import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class TagKeyReuseTest {
    static final TagKey<Item> LOGS = TagKey.m_203882_(Registries.f_256913_, new ResourceLocation("minecraft", "logs/oak"));

    /** TagKeyReuse and the tag filter over a TagData that the duck mixin has reached. */
    final ClassLoader loader = TestSupport.ducked(TagFilterItem.TagData.class.getName(),
            "bons.furious.mixin.itemfilters.TagDataVerifiedKeyMixin",
            TagKeyReuse.class.getName(), TagFilterItem.class.getName());

    Object filterItem(String tag, ItemStack filter, boolean subclass) throws Exception {
        Class<?> type = loader.loadClass(TagFilterItem.class.getName());
        // With subclass true, the filter is an anonymous subclass rather than TagFilterItem
        // itself, which the reuse must turn down.
        Object item = subclass ? new TagFilterItem() {
        } : type.getConstructor().newInstance();
        // Stores the tag string on the filter stack through the loaded class's own setValue.
        item.getClass().getMethod("setValue", ItemStack.class, String.class).invoke(item, filter, tag);
        return item;
    }

    int ask(String method, Object item, ItemStack filter, Object target) throws Exception {
        Class<?> reuse = loader.loadClass(TagKeyReuse.class.getName());
        // Chooses the overload by target: an Item goes to the Item form, and anything else to the
        // ItemStack form.
        Method m = reuse.getMethod(method, Object.class, ItemStack.class, target instanceof Item ? Item.class : ItemStack.class);
        return (int) m.invoke(null, item, filter, target);
    }

    @Test
    void aTagFilterAnswersWithTheKeyItsDataHolds() throws Exception {
        Item log = new Item(), stone = new Item();
        // Only log gets the LOGS tag, so log should match and stone should not.
        log.m_204114_().m_205769_(List.of(LOGS));
        ItemStack filter = new ItemStack();
        Object item = filterItem("logs/oak", filter, false);

        assertEquals(1, ask("filter", item, filter, new ItemStack(log)));
        assertEquals(2, ask("filter", item, filter, new ItemStack(stone)));
        assertEquals(1, ask("filterItem", item, filter, log));
        assertEquals(2, ask("filterItem", item, filter, stone));
        Object data = item.getClass().getMethod("getStringValueData", ItemStack.class).invoke(item, filter);
        // The cast to VerifiedKeyHolder succeeds only because the duck mixin reached this TagData.
        assertSame(LOGS, ((VerifiedKeyHolder) data).bons$verifiedTagKey(), "the proven key is kept on the data");
    }

    @Test
    void unprovenKeysOddFiltersAndEmptyTargetsDeferToTheMod() throws Exception {
        ItemStack filter = new ItemStack(), log = new ItemStack(new Item());
        // An uppercase letter makes the path fail the vanilla form, so the mod decides.
        assertEquals(0, ask("filter", filterItem("Logs", filter, false), filter, log), "not lowercase");
        assertEquals(0, ask("filter", filterItem("logs/oak", filter, true), filter, log), "a filter of another class");
        Object item = filterItem("logs/oak", filter, false);
        assertEquals(0, ask("filter", item, new ItemStack(), log), "a filter stack without data");
        // The empty-target cases, checked once as a stack and once as an item; both defer.
        assertEquals(0, ask("filter", item, filter, new ItemStack(Items.f_41852_)));
        assertEquals(0, ask("filterItem", item, filter, Items.f_41852_));
        // An object that is not a tag filter at all is deferred as well.
        assertEquals(0, TagKeyReuse.filter(new Object(), filter, log));

        TagKeyReuse.enabled = false;
        try {
            assertEquals(0, TagKeyReuse.filter(item, filter, log));
        } finally {
            TagKeyReuse.enabled = true;
        }
    }

    @Test
    void onlyVanillaFormLocationsAreReused() {
        // The namespace takes lowercase letters, digits, underscore, dot and dash, but no
        // uppercase and no slash; the path also takes slashes, rejects spaces, and rejects null.
        assertTrue(TagKeyReuse.vanillaNamespace("minecraft"));
        assertTrue(TagKeyReuse.vanillaNamespace("my_mod.x-1"));
        assertFalse(TagKeyReuse.vanillaNamespace("Minecraft"));
        assertFalse(TagKeyReuse.vanillaNamespace("a/b"));
        assertTrue(TagKeyReuse.vanillaPath("logs/oak"));
        assertFalse(TagKeyReuse.vanillaPath("logs oak"));
        assertFalse(TagKeyReuse.vanillaPath(null));
    }
}
