/*
 * Tests ProgressionIds, which memoises parsed ids, the text of ids and the tag keys made from ids.
 * Each is looked up behind a wrapped Operation that it calls only on a miss. Only plain
 * ResourceLocation instances and non-null answers are kept, KEPT counts what is kept, and tags are
 * keyed by registry as well as by id. clear empties the memos, and sizes reports how large they
 * are.
 */
package bons.furious.patch.armageddon_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;

import org.junit.jupiter.api.Test;

class ProgressionIdsTest {
    @Test
    void aRepeatedIdIsParsedOnce() {
        AtomicInteger calls = new AtomicInteger();
        Operation<ResourceLocation> parse = args -> {
            calls.incrementAndGet();
            // Each call counts and builds a fresh ResourceLocation, so getting the same object on
            // the second parse shows that the memo answered.
            return new ResourceLocation((String) args[0]);
        };
        long kept = ProgressionIds.KEPT.get();
        ResourceLocation first = ProgressionIds.parse("armageddon:gate_a", parse);
        assertSame(first, ProgressionIds.parse("armageddon:gate_a", parse));
        assertEquals(1, calls.get());
        // KEPT is static, so the first parse is checked as adding one to the value read before it.
        assertEquals(kept + 1, ProgressionIds.KEPT.get());
    }

    @Test
    void onlyPlainIdsAndFoundAnswersAreKeptAndTagsPerRegistry() {
        AtomicInteger calls = new AtomicInteger();
        ResourceLocation special = new ResourceLocation("armageddon", "special") {
        };
        // The counter prefix makes every answer a different String, so assertNotSame proves that
        // the subclassed id was not memoised.
        Operation<String> text = args -> calls.incrementAndGet() + ":" + args[0];
        assertNotSame(ProgressionIds.idString(special, text), ProgressionIds.idString(special, text));

        Operation<TagKey> none = args -> {
            calls.incrementAndGet();
            return null;
        };
        ResourceLocation id = new ResourceLocation("armageddon", "gate_b");
        ProgressionIds.itemTag(id, none);
        ProgressionIds.itemTag(id, none);
        // The four calls are two idString calls on the subclassed id plus two itemTag calls whose
        // null answer was not kept.
        assertEquals(4, calls.get(), "subclassed ids and null answers are asked again");

        Operation<TagKey> create = args -> TagKey.m_203882_(Registries.f_256747_, (ResourceLocation) args[1]);
        TagKey tag = ProgressionIds.tag(Registries.f_256747_, id, create);
        // A second lookup whose operation would return null still gets the first TagKey, so the
        // key for that registry and id was kept.
        assertSame(tag, ProgressionIds.tag(Registries.f_256747_, id, args -> null));
        ProgressionIds.clear();
        // After clear, the third size reported is 0.
        assertEquals(0, ProgressionIds.sizes()[2]);
    }
}
