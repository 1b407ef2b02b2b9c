/*
 * Tests a wrapper around a tag's `contains`. For the class stored in the static `forgeTag` field,
 * the wrapper answers from the tag's contents list without calling the original. A value with its
 * own `equals` still goes to the original. When `forgeTag` is null or the wrapper is off, every
 * call delegates. `asked` counts the calls that reach the original, and the tests check it.
 */
package bons.furious.patch.l2library_effects_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.tags.ITag;

import org.junit.jupiter.api.Test;

class TrackedEffectsTest {
    /** A tag exposing its list, as the invoker mixin makes Forge's registry tag do. */
    static final class Tag implements ITag<Object>, TrackedEffects.Contents {
        /**
         * Not final, so a test can swap in a new list instance.
         */
        List<Object> contents = new ArrayList<>();

        public boolean contains(Object value) {
            return contents.contains(value);
        }

        public Iterator<Object> iterator() {
            return contents.iterator();
        }

        public List<Object> bons$l2library_effects_c49Contents() {
            return contents;
        }
    }

    final AtomicInteger asked = new AtomicInteger();
    /**
     * Stands in for the original check: it counts the call and answers through the tag's own
     * `contains`.
     */
    final Operation<Boolean> original = args -> {
        asked.incrementAndGet();
        return ((Tag) args[0]).contains(args[1]);
    };

    /**
     * Each call makes a new anonymous subclass instance, so two effects are never equal unless
     * they are the same object.
     */
    static MobEffect effect() {
        return new MobEffect(MobEffectCategory.BENEFICIAL, 0) {
        };
    }

    /**
     * `forgeTag` is a private static field, set by reflection. The second test relies on it being
     * null again afterwards.
     */
    static void forgeTagIs(Class<?> type) throws Exception {
        Field field = TrackedEffects.class.getDeclaredField("forgeTag");
        field.setAccessible(true);
        field.set(null, type);
    }

    @Test
    void forgesTagIsAnsweredFromTheSetOfItsList() throws Exception {
        Tag tag = new Tag();
        MobEffect tracked = effect(), other = effect();
        tag.contents.add(tracked);
        forgeTagIs(Tag.class);
        try {
            assertTrue(TrackedEffects.contains(tag, tracked, original));
            assertFalse(TrackedEffects.contains(tag, other, original));
            // The tag now holds a new list instance; the answer follows that list rather than the
            // earlier contents.
            tag.contents = new ArrayList<>(List.of(other));
            assertTrue(TrackedEffects.contains(tag, other, original), "a new list is read again");
            // Effects so far were answered without the original.
            assertEquals(0, asked.get());
            // "other" is a String, which defines its own `equals`, so this one call reaches the
            // original.
            assertFalse(TrackedEffects.contains(tag, "other", original));
            assertEquals(1, asked.get(), "members with their own equals ask the tag");
        } finally {
            forgeTagIs(null);
        }
    }

    @Test
    void otherTagsOrSwitchedOffAskTheTag() {
        Tag tag = new Tag();
        MobEffect tracked = effect();
        tag.contents.add(tracked);
        // With `forgeTag` null, `Tag` is not the tracked class, so this call and the switched-off
        // one each delegate, giving 2.
        assertTrue(TrackedEffects.contains(tag, tracked, original));
        TrackedEffects.enabled = false;
        try {
            assertTrue(TrackedEffects.contains(tag, tracked, original));
        } finally {
            TrackedEffects.enabled = true;
        }
        assertEquals(2, asked.get());
        // An anonymous MobEffect subclass counts as plainEquals.
        assertTrue(TrackedEffects.plainEquals(tracked));
    }
}
