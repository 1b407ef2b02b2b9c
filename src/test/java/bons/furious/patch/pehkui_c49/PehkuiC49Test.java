/*
 * Exercises the scale lookup in EntityScaleIndexMixin and the modifier type memo in
 * TypedModifierMemoMixin. Types that implement PehkuiTypeIndex get a slot number from
 * ScaleIndexCache.nextIndex. After the first real lookup, the entity mixin answers for those types
 * from a ScaleData array, while types without a slot go to the map every time. call reaches the
 * mixins' handler methods by reflection, and each wrapped Operation counts how often the original
 * call still runs.
 */
package bons.furious.patch.pehkui_c49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.pehkui_c49.EntityScaleIndexMixin;
import bons.furious.mixin.pehkui_c49.TypedModifierMemoMixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.Test;

import virtuoel.pehkui.api.ScaleData;
import virtuoel.pehkui.api.ScaleType;

class PehkuiC49Test {
    /** A scale type as the ScaleType mixin leaves it: its slot handed out once. */
    static final class Indexed extends ScaleType implements PehkuiTypeIndex {
        /**
         * Each instance takes the next slot when it is built, so height and width get different
         * indexes.
         */
        final int index = ScaleIndexCache.nextIndex();

        @Override
        public int bons$pehkuiC49Index() {
            return index;
        }
    }

    static Object call(Object mixin, String name, Object... args) throws Exception {
        // The anonymous subclasses declare no methods, so the handlers are looked up on their
        // direct superclass, the mixin class; the first method with a matching name wins, so
        // overloads would be ambiguous.
        for (Method method : mixin.getClass().getSuperclass().getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                // Needed because the handler methods may be private.
                method.setAccessible(true);
                return method.invoke(mixin, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    void anEntityAnswersEachScaleTypeFromItsArrayAfterTheFirstLookup() throws Exception {
        EntityScaleIndexMixin entity = new EntityScaleIndexMixin() {
        };
        Indexed height = new Indexed(), width = new Indexed();
        ScaleType plain = new ScaleType();
        Map<ScaleType, ScaleData> scales = new HashMap<>();
        for (ScaleType type : new ScaleType[] {height, width, plain}) scales.put(type, new ScaleData(type));
        AtomicInteger gets = new AtomicInteger();
        // Stands in for the original Map.get and counts each time the mixin falls through to it.
        Operation<Object> get = args -> {
            gets.incrementAndGet();
            return ((Map<?, ?>) args[0]).get(args[1]);
        };
        for (int i = 0; i < 3; i++) {
            assertSame(scales.get(height), call(entity, "bons$pehkuiC49MapGet", scales, height, get));
            assertSame(scales.get(width), call(entity, "bons$pehkuiC49MapGet", scales, width, get));
            assertSame(scales.get(plain), call(entity, "bons$pehkuiC49MapGet", scales, plain, get));
        }
        // The indexed types are asked of the map once each, the type without a slot every time.
        assertEquals(2 + 3, gets.get());
    }

    @Test
    void theArrayGrowsToCoverEverySlotHandedOut() {
        ScaleData data = new ScaleData(new ScaleType());
        // A null array is created large enough for the slot, here at least six long, so index 5
        // fits.
        ScaleData[] slots = ScaleIndexCache.store(null, 5, data);
        assertTrue(slots.length >= 6);
        assertSame(data, slots[5]);
        // Storing into a slot the array already covers hands back the same array, with no copy.
        assertSame(slots, ScaleIndexCache.store(slots, 0, data));
        // Growth covers the slots handed out past this one, so they fit without another copy.
        ScaleIndexCache.nextIndex();
        int index = ScaleIndexCache.nextIndex();
        ScaleIndexCache.nextIndex();
        ScaleData[] grown = ScaleIndexCache.store(new ScaleData[] {data}, index, data);
        // Slots index-1, index and index+1 have all been handed out, so the grown array reaches
        // index+1; with index 7 it would be 9 long.
        assertEquals(index + 2, grown.length);
        // Existing entries are carried over into the grown array.
        assertSame(data, grown[0]);
        assertSame(data, grown[index]);
    }

    @Test
    void aTypeSupplierThatIsNotPehkuisOwnIsAskedEveryTime() throws Exception {
        TypedModifierMemoMixin modifier = new TypedModifierMemoMixin() {
        };
        ScaleType type = new ScaleType();
        Supplier<ScaleType> supplier = () -> type;
        AtomicInteger asked = new AtomicInteger();
        Operation<Object> get = args -> {
            asked.incrementAndGet();
            return ((Supplier<?>) args[0]).get();
        };
        // A plain lambda is not a supplier the memo keeps, so both calls pass through to the
        // Operation.
        assertSame(type, call(modifier, "bons$pehkuiC49Type", supplier, get));
        assertSame(type, call(modifier, "bons$pehkuiC49Type", supplier, get));
        assertEquals(2, asked.get());
        assertFalse(ModifierTypeMemo.keepable(supplier));
        assertFalse(ModifierTypeMemo.keepable(null));

        // The mismatch counter is shared and only grows, so it is read first and only the
        // difference is checked: shadowing a type with itself adds nothing, and shadowing it with
        // another type adds one.
        long mismatches = ModifierTypeMemo.SHADOW_MISMATCHES.get();
        ModifierTypeMemo.shadow(type, type);
        ModifierTypeMemo.shadow(type, new ScaleType());
        assertEquals(mismatches + 1, ModifierTypeMemo.SHADOW_MISMATCHES.get());
    }
}
