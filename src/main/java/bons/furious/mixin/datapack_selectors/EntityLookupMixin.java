package bons.furious.mixin.datapack_selectors;

import bons.furious.patch.datapack_selectors.IndexedLookup;
import bons.furious.patch.datapack_selectors.SelectorPrefilter;
import bons.furious.patch.datapack_selectors.SingleTypeTest;
import bons.furious.patch.datapack_selectors.TagIndex;
import bons.furious.patch.datapack_selectors.TypeIndex;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import net.minecraft.util.AbortableIterationConsumer;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.EntityTypeTest;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * Routes tag, type-first and single-type scans through a {@link TypeIndex} kept alongside the
 * by-id entity map, instead of walking the whole map and testing every entity.
 */
@Mixin(value = EntityLookup.class, remap = false)
public abstract class EntityLookupMixin implements IndexedLookup {

    @Shadow @Final private Int2ObjectMap<?> f_156807_;

    /** Built on the first indexed scan; {@code null} until then. */
    @Unique private TypeIndex bons$typeIndex;

    /**
     * The test may be a tag wrapper, a type-first option or a single-type test. Anything else, or
     * any of these with its switch off, goes to the original scan.
     */
    @WrapMethod(method = "m_260822_")
    private void bons$indexedScan(final EntityTypeTest<?, ?> test,
                                  final AbortableIterationConsumer<?> consumer,
                                  final Operation<Void> original) {
        // This is a local so that, once a tag wrapper is unwrapped, the later branches and the
        // original call all see the inner test.
        var scan = test;
        if (scan instanceof TagIndex.TagScanTest tagScan) {
            // TagIndex.enabled is checked first so a disabled tag path never builds the index. A
            // false return from forEachTagged falls through with the inner test.
            if (TagIndex.enabled && bons$index().forEachTagged(tagScan, consumer, f_156807_)) {
                return;                         // handled by the tag index
            }
            scan = tagScan.inner();            // fall back to the wrapped test
        }
        if (scan instanceof SelectorPrefilter.TypeFirstOption option && SelectorPrefilter.typeIndexEnabled) {
            bons$index().forEach(option, consumer);
        } else if (scan instanceof SingleTypeTest st && SingleTypeTest.enabled && SelectorPrefilter.typeIndexEnabled) {
            bons$index().forEachSingle(st, consumer);
        } else {
            // This passes scan, not test, so a tag wrapper that was not handled reaches the
            // original as its inner test.
            original.call(scan, consumer);
        }
    }

    /**
     * Keeps the type index in lockstep with the by-id map by diffing around the vanilla insert:
     * appends when the map grew by exactly the entity we added, otherwise marks the index dirty.
     */
    @WrapMethod(method = "m_156814_")
    private void bons$addToIndex(final EntityAccess entity, final Operation<Void> original) {
        // With no index yet there is nothing to keep in step; the first scan builds the index from
        // the whole map.
        final TypeIndex index = bons$typeIndex;
        if (index == null) {
            original.call(entity);                        // not built yet; built on first scan
            return;
        }
        final int id = entity.m_19879_();
        // Size and entry are read before and after the call, so its effect can be classified
        // without knowing how the insert behaves.
        final int sizeBefore = f_156807_.size();
        final Object previous = f_156807_.get(id);
        original.call(entity);
        final Object current = f_156807_.get(id);
        if (current == previous && f_156807_.size() == sizeBefore) {
            return;                                       // map unchanged
        }
        // Only a clean insert of this exact entity under a free id, growing the map by one, is
        // appended. A replaced entry or any other change marks the index dirty.
        if (previous == null && current == entity && f_156807_.size() == sizeBefore + 1) {
            index.append(id, entity);
        } else {
            index.markDirty();
        }
    }

    /** Mirrors {@link #bons$addToIndex}: removes only when the entry went from present to absent. */
    @WrapMethod(method = "m_156822_")
    private void bons$removeFromIndex(final EntityAccess entity, final Operation<Void> original) {
        final TypeIndex index = bons$typeIndex;
        if (index == null) {
            original.call(entity);
            return;
        }
        final int id = entity.m_19879_();
        final int sizeBefore = f_156807_.size();
        final Object previous = f_156807_.get(id);
        original.call(entity);
        final Object current = f_156807_.get(id);
        if (current == previous && f_156807_.size() == sizeBefore) {
            return;                                       // map unchanged
        }
        // Only a present-to-absent change that shrinks the map by one is removed in place.
        // Anything else, such as another object left under the id, marks the index dirty.
        if (previous != null && current == null && f_156807_.size() == sizeBefore - 1) {
            index.remove(id);
        } else {
            index.markDirty();
        }
    }

    @Override
    public void bons$visitIndexed(final SelectorPrefilter.TypeFirstOption option, final AbortableIterationConsumer<Object> consumer) {
        bons$index().forEach(option, consumer);
    }

    @Unique
    private TypeIndex bons$index() {
        // The index is built from the whole map on first use. Every later call, including from
        // bons$visitIndexed, refreshes it against the map first.
        TypeIndex index = bons$typeIndex;
        if (index == null) {
            index = bons$typeIndex = TypeIndex.build(f_156807_);
        } else {
            index.refresh(f_156807_);
        }
        return index;
    }
}
