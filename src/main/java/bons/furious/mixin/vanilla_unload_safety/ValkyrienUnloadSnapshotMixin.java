/*
 * Injects at the head of Valkyrien Skies' replaceProcessUnloads handler and, while the snapshot
 * flag is on and f_157499_ has elements, performs the unload walk itself. A section is dropped
 * from f_157499_ when its f_157497_ visibility is not HIDDEN, or when it is HIDDEN and m_157568_
 * returns true. The walk is bracketed by the UnloadDeferral begin/end calls whenever this instance
 * implements that interface. Those calls are provided by EntityUnloadDeferralMixin on the same
 * class.
 */
package bons.furious.mixin.vanilla_unload_safety;

import bons.furious.patch.vanilla_unload_safety.UnloadDeferral;
import bons.furious.patch.vanilla_unload_safety.UnloadSnapshot;

import com.bawnorton.mixinsquared.TargetHandler;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;

import net.minecraft.world.level.entity.PersistentEntitySectionManager;
import net.minecraft.world.level.entity.Visibility;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Takes over Valkyrien Skies' {@code replaceProcessUnloads} handler while the
 * unload snapshot is enabled: the same walk over {@code f_157499_} runs here,
 * bracketed by the {@link UnloadDeferral} begin/end calls, and both the handler
 * and the original method are cancelled afterwards.
 */
@Mixin(value = PersistentEntitySectionManager.class, priority = 1500, remap = false)
public abstract class ValkyrienUnloadSnapshotMixin {

    @SuppressWarnings("InvalidInjectorMethodSignature")
    @TargetHandler(mixin = "org.valkyrienskies.mod.mixin.feature.shipyard_entities.MixinPersistentEntitySectionManager", name = "replaceProcessUnloads")
    @Inject(method = "@MixinSquared:Handler", at = @At("HEAD"), cancellable = true)
    private void bons$deferredValkyrienWalk(CallbackInfo parentInfo, CallbackInfo info) {
        // Shares the snapshot flag with EntityUnloadDeferralMixin; while the flag
        // is off the handler runs untouched.
        if (UnloadSnapshot.enabled && !f_157499_.isEmpty()) {
            // If this instance does not implement UnloadDeferral, the walk still runs, just
            // without begin/end.
            final UnloadDeferral deferral = this instanceof UnloadDeferral d ? d : null;
            if (deferral != null) {
                deferral.bons$beginUnloadWalk();
            }
            try {
                // Removals are gathered here and applied in one removeAll after the loop, so
                // f_157499_ is never changed through its own iterator mid-walk.
                final LongOpenHashSet toRemove = new LongOpenHashSet();
                final LongIterator iterator = f_157499_.iterator();

                while (iterator.hasNext()) {
                    final long sectionPos = iterator.nextLong();
                    // Any value other than HIDDEN drops the section without calling m_157568_.
                    if (f_157497_.get(sectionPos) != Visibility.HIDDEN) {
                        toRemove.add(sectionPos);
                        continue;
                    }

                    if (m_157568_(sectionPos)) {
                        toRemove.add(sectionPos);
                    }
                }

                // Example: a is visible, b is HIDDEN with m_157568_ true, and c is HIDDEN with it
                // false. Then toRemove is {a, b} and only c stays.
                f_157499_.removeAll(toRemove);
            } catch (Exception exception) {
                // A throw before removeAll leaves f_157499_ unchanged; the exception is printed,
                // not rethrown.
                exception.printStackTrace();
            } finally {
                if (deferral != null) {
                    deferral.bons$endUnloadWalk();
                }
            }
            // Reached even after a caught exception, so both cancels apply whenever the flag and
            // non-empty checks pass.
            parentInfo.cancel();
            info.cancel();
        }
    }

    @Shadow
    @Final
    private LongSet f_157499_;

    @Shadow
    @Final
    private Long2ObjectMap<Visibility> f_157497_;

    @Shadow
    private boolean m_157568_(long sectionPos) {
        // Never runs; calls bind to the target class's own method.
        throw new IllegalStateException("shadow");
    }
}
