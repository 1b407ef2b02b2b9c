/*
 * Lets RegionTexture instances hold LazyHeights.SHARED in place of their own height arrays until
 * the first write, and replaces it with a private array from LazyHeights.fresh at that point.
 * Every ConsistentBitArray(int, int) built in the constructor goes through LazyHeights.create.
 * Writes arrive through putHeight, putTopHeight and readCacheData. Each wrapper compares the array
 * about to be used with SHARED by identity and, on a match, swaps the field under the texture's
 * own monitor before the write goes ahead. This mixin leaves other reads of these fields
 * untouched.
 */
package bons.furious.mixin.xaeroworldmap_c49;

import bons.furious.patch.xaeroworldmap_c49.LazyHeights;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import xaero.map.misc.ConsistentBitArray;
import xaero.map.region.texture.RegionTexture;

@Mixin(value = RegionTexture.class, remap = false)
public abstract class WmLazyHeightsMixin {

    /**
     * Both fields are shadowed so the wrappers can swap SHARED for a private array in place.
     * heightValues and topHeightValues go through parallel but separate code paths.
     */
    @Shadow
    protected ConsistentBitArray heightValues;

    @Shadow
    protected ConsistentBitArray topHeightValues;

    /**
     * Applies to each ConsistentBitArray(int, int) constructed in RegionTexture's constructors.
     * LazyHeights.create receives bits, capacity and the original constructor, and returns
     * whatever array the field should start with, which the later identity tests expect may be
     * SHARED.
     */
    @WrapOperation(
            method = "<init>",
            at = @At(
                    value = "NEW",
                    target = "(II)Lxaero/map/misc/ConsistentBitArray;"
            )
    )
    private ConsistentBitArray bons$xaeroworldmapC49SharedTable(int bits, int capacity, Operation<ConsistentBitArray> original) {
        return LazyHeights.create(bits, capacity, original);
    }

    /**
     * Replaces heightValues with a fresh array if it still holds SHARED, then returns the field.
     * Locking on this makes the check and assignment one step, so two threads writing the same
     * texture cannot both allocate and have one thread's writes land in an array that is then
     * discarded.
     */
    @Unique
    private ConsistentBitArray bons$xaeroworldmapC49OwnHeights() {
        synchronized (this) {
            if (heightValues == LazyHeights.SHARED) {
                heightValues = LazyHeights.fresh();
            }

            return heightValues;
        }
    }

    /**
     * Same as the method above, for topHeightValues. It locks the same monitor, so swaps of the
     * two fields also exclude each other.
     */
    @Unique
    private ConsistentBitArray bons$xaeroworldmapC49OwnTopHeights() {
        synchronized (this) {
            if (topHeightValues == LazyHeights.SHARED) {
                topHeightValues = LazyHeights.fresh();
            }

            return topHeightValues;
        }
    }

    /**
     * Changes only the value putHeight loaded from heightValues: a SHARED array is exchanged for
     * this texture's own before the write, so putHeight never writes through the placeholder. The
     * helper also updates the field, so later calls load the private array directly.
     */
    @ModifyExpressionValue(
            method = "putHeight(II)V",
            at = @At(
                    value = "FIELD",
                    target = "Lxaero/map/region/texture/RegionTexture;heightValues:Lxaero/map/misc/ConsistentBitArray;",
                    opcode = Opcodes.GETFIELD
            )
    )
    private ConsistentBitArray bons$xaeroworldmapC49PutHeight(ConsistentBitArray heights) {
        // The unlocked identity test keeps the common case, an array that is already private, free
        // of locking. The helper re-checks under the lock.
        return heights == LazyHeights.SHARED ? bons$xaeroworldmapC49OwnHeights() : heights;
    }

    @ModifyExpressionValue(
            method = "putTopHeight(II)V",
            at = @At(
                    value = "FIELD",
                    target = "Lxaero/map/region/texture/RegionTexture;topHeightValues:Lxaero/map/misc/ConsistentBitArray;",
                    opcode = Opcodes.GETFIELD
            )
    )
    private ConsistentBitArray bons$xaeroworldmapC49PutTopHeight(ConsistentBitArray heights) {
        return heights == LazyHeights.SHARED ? bons$xaeroworldmapC49OwnTopHeights() : heights;
    }

    /**
     * ordinal = 1 selects the second setData call in readCacheData, which this wrapper treats as
     * loading heightValues; ordinals 3 and 4 below are treated as topHeightValues. If the order of
     * setData calls in readCacheData changes, these ordinals point at different arrays.
     */
    @WrapOperation(
            method = "readCacheData",
            at = @At(
                    value = "INVOKE",
                    target = "Lxaero/map/misc/ConsistentBitArray;setData([J)V",
                    ordinal = 1
            )
    )
    private void bons$xaeroworldmapC49ReadHeights(ConsistentBitArray instance, long[] data, Operation<Void> original) {
        // Only a load aimed at SHARED is diverted. Any other array receives the data exactly as in
        // the original call.
        if (instance != LazyHeights.SHARED) {
            original.call(instance, data);
            return;
        }

        synchronized (this) {
            if (heightValues == LazyHeights.SHARED) {
                // In this branch the original setData is never called, so SHARED is not written.
                // LazyHeights.fresh(data) supplies the replacement built from the loaded data.
                heightValues = LazyHeights.fresh(data);
            } else {
                // Another thread replaced the field after the unlocked test, so the data goes into
                // that private array instead of SHARED.
                original.call(heightValues, data);
            }
        }
    }

    /**
     * setData calls at ordinals 3 and 4 are both treated as loads of topHeightValues and handled
     * identically. The setData call at ordinal 2 is not wrapped by this mixin.
     */
    @WrapOperation(
            method = "readCacheData",
            at = {
                    @At(
                            value = "INVOKE",
                            target = "Lxaero/map/misc/ConsistentBitArray;setData([J)V",
                            ordinal = 3
                    ),
                    @At(
                            value = "INVOKE",
                            target = "Lxaero/map/misc/ConsistentBitArray;setData([J)V",
                            ordinal = 4
                    )
            }
    )
    private void bons$xaeroworldmapC49ReadTopHeights(ConsistentBitArray instance, long[] data, Operation<Void> original) {
        if (instance != LazyHeights.SHARED) {
            original.call(instance, data);
            return;
        }

        synchronized (this) {
            if (topHeightValues == LazyHeights.SHARED) {
                topHeightValues = LazyHeights.fresh(data);
            } else {
                original.call(topHeightValues, data);
            }
        }
    }
}
