package bons.furious.mixin.arseng_coo49;

import bons.furious.patch.arseng_coo49.ArsEngRelays;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.ArrayList;

import net.minecraft.core.BlockPos;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.NonNullConsumer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lets {@link ArsEngRelays#defer} hold back the {@code LazyOptional.addListener(...)}
 * registrations made in ArsEng's {@code arseng$processStaleBlockPositions}, keeping them
 * in a per-tile list that this mixin creates lazily. Before the second iteration in that
 * method, the kept entries are handed to {@link ArsEngRelays#runInvalidated}.
 *
 * <p>{@code require = 1} fails loudly if the targeted calls can no longer be found.
 */
@Mixin(
        targets = "com.hollingsworth.arsnouveau.common.block.tile.RelaySplitterTile",
        remap = false,
        priority = 1100
)
public abstract class ArsEngRelayListenerMixin {

    /**
     * Created on the first wrapped addListener call and held for the tile's lifetime; this mixin
     * never clears or replaces it, so emptying it is left to ArsEngRelays.
     */
    @Unique
    private ArrayList<Object> bons$arsengKept;

    @WrapOperation(
            method = "arseng$processStaleBlockPositions(Ljava/util/ArrayList;Z)V",
            at = @At(value = "INVOKE", target = "Lnet/minecraftforge/common/util/LazyOptional;addListener(Lnet/minecraftforge/common/util/NonNullConsumer;)V"),
            require = 1,
            allow = 1
    )
    private void bons$arsengRelayListen(LazyOptional<?> lazy, NonNullConsumer<?> consumer,
                                        Operation<Void> original) {
        // Allocated lazily, so tiles that never reach addListener carry no list.
        ArrayList<Object> kept = bons$arsengKept;
        if (kept == null) {
            bons$arsengKept = kept = new ArrayList<>(16);
        }
        // A false result means defer kept nothing, so the normal addListener registration still
        // has to happen.
        if (!ArsEngRelays.defer(lazy, consumer, kept)) {
            original.call(lazy, consumer);
        }
    }

    /**
     * ordinal = 1 is the second iterator() call in the method, so the kept entries are handed over
     * just before that second loop starts.
     */
    @Inject(
            method = "arseng$processStaleBlockPositions(Ljava/util/ArrayList;Z)V",
            at = @At(value = "INVOKE", target = "Ljava/util/ArrayList;iterator()Ljava/util/Iterator;", ordinal = 1),
            require = 1,
            allow = 1
    )
    private void bons$arsengRelayStale(ArrayList<BlockPos> positions, boolean flag, CallbackInfo info) {
        ArrayList<Object> kept = bons$arsengKept;
        // Skipped when nothing has been deferred yet for this tile.
        if (kept != null && !kept.isEmpty()) {
            ArsEngRelays.runInvalidated(kept);
        }
    }
}
