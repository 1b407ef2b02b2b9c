/*
 * Lets PhotonCachePrune see when BlockEffect.start adds a new entry to its map. When pruning is
 * enabled, the lambda that builds a fresh ArrayList raises PhotonCachePrune.inserted. The
 * redirected computeIfAbsent reads that flag after it returns and, if the flag is set, hands the
 * map and the resulting entry to afterInsert.
 */
package bons.furious.mixin.photon_c49;

import bons.furious.patch.photon_c49.PhotonCachePrune;

import com.lowdragmc.photon.client.fx.BlockEffect;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(value = BlockEffect.class, remap = false)
public abstract class BlockEffectCachePruneMixin {

    @Redirect(
            method = "start()V",
            at = @At(
                    value = "INVOKE",
                    target = "Ljava/util/Map;computeIfAbsent(Ljava/lang/Object;Ljava/util/function/Function;)Ljava/lang/Object;"
            ),
            require = 1,
            allow = 1,
            remap = false
    )
    private Object bons$photonC49EntryLookup(Map<Object, Object> map, Object key, Function<Object, Object> mapping) {
        Object entry = map.computeIfAbsent(key, mapping);

        // This check has to come after computeIfAbsent, because the flag is only set while the
        // mapping function runs inside that call. For a key that is already present, the mapping
        // never runs, so this call sets nothing.
        if (PhotonCachePrune.inserted) PhotonCachePrune.afterInsert(map, entry);

        return entry;
    }

    // The mapping function builds a new list only when computeIfAbsent adds an entry
    @Redirect(
            method = "lambda$start$1(Lnet/minecraft/core/BlockPos;)Ljava/util/List;",
            at = @At(value = "NEW", target = "()Ljava/util/ArrayList;"),
            require = 1,
            allow = 1,
            remap = false
    )
    private static ArrayList<Object> bons$photonC49NewEntry() {
        // The handler is static because the redirected lambda is static. With pruning disabled,
        // the flag is left untouched.
        if (PhotonCachePrune.enabled) PhotonCachePrune.inserted = true;

        return new ArrayList<>();
    }
}
