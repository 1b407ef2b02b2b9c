/*
 * Caches, on each Block, which Elysium sound transformer matches it, so answer can skip the
 * registry search. A memo is reused only while the registry object, its size, the block's holder
 * and the holder's tag set are all identical to those stored. Otherwise answer searches, stores a
 * fresh memo and answers from the search. A shared Checked record decides, from the registry's
 * shape, whether memoising is allowed, and is rebuilt when the registry or its size changes. In
 * shadow mode every hit is searched again and compared, and answer returns false so the caller's
 * own path runs.
 */
package bons.furious.patch.elysium_sound_memo;

import bons.furious.mixin.elysium_sound_memo.HolderReferenceTagsAccessor;

import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.jadenxgamer.elysium_api.Elysium;
import net.jadenxgamer.elysium_api.impl.registry.ElysiumRegistries;
import net.jadenxgamer.elysium_api.impl.sound_transformer.SoundTransformer;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public final class ElysiumSoundMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.elysiumSoundTransformerMemo", "true"));

    /**
     * Off unless the system property is exactly true, as Boolean.getBoolean reads it.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.elysiumSoundTransformerMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    public static long hits;

    public static long searches;

    /**
     * Marks a search that found nothing, so that result is remembered as distinct from having no
     * memo.
     */
    private static final Object NONE = new Object();

    private static volatile boolean announced;

    private static volatile Checked checked;

    private record Checked(Registry<SoundTransformer> registry, int size, boolean memoable) { }

    private record Memo(Registry<SoundTransformer> registry, int size,
                        Holder<Block> holder, Set<?> tags, Object found) { }

    private ElysiumSoundMemo() { }

    /**
     * Returns false to leave the caller's own lookup to run. Returns true when it has answered,
     * with a transformer's sound type set on cir, or with nothing set when no transformer matches.
     */
    public static boolean answer(final Block block, final BlockState state,
                                 final CallbackInfoReturnable<SoundType> cir) {

        if (!enabled) return false;

        final var access = Elysium.registryAccess;
        if (access == null) return false;

        final Registry<SoundTransformer> registry =
                access.m_175515_(ElysiumRegistries.BLOCK_SOUND_TRANSFORMER);

        final Holder<Block> holder = state.m_222976_();

        // The memo keys on the reference's tag set, read through the accessor, so other holders
        // fall through.
        if (!(holder instanceof Holder.Reference<Block> ref)) {
            return false;
        }

        final int size = registry.m_13562_();
        final Set<?> tags = ((HolderReferenceTagsAccessor) ref).bons$elyTags();

        final ElysiumMemoHolder remembered = (ElysiumMemoHolder) block;

        // Compared by identity: a replaced tag set, another registry object or a changed size
        // invalidates the memo.
        if (remembered.bons$elyMemo() instanceof Memo m
                && m.registry == registry && m.size == size
                && m.holder == holder && m.tags == tags) {

            hits++;

            if (SHADOW) {
                shadow(registry, holder, m.found);
                return false;
            }

            // The log line comes from the first hit, not the first search.
            if (!announced) announce();

            if (m.found != NONE) {
                cir.setReturnValue(((SoundTransformer) m.found).toSoundType());
            }

            return true;
        }

        {
            Checked cc = checked;
            // check walks the whole registry, so its verdict is reused until the registry object
            // or its size changes.
            if (cc == null || cc.registry != registry || cc.size != size) {
                checked = cc = check(registry, size);
            }
            if (!cc.memoable) return false;
        }

        searches++;

        final Optional<SoundTransformer> found = registry.m_123024_()
                .filter(t -> t.blocks().m_203333_(holder))
                .findFirst();

        // Only remember the result if the block's tags did not change during the search.
        if (((HolderReferenceTagsAccessor) ref).bons$elyTags() == tags) {
            // Stored even in shadow mode, so later hits can be verified against a fresh search.
            remembered.bons$setElyMemo(new Memo(registry, size, holder, tags,
                    found.isPresent() ? found.get() : NONE));
        }

        if (SHADOW) return false;

        // No transformer matches: handled, with nothing set on cir.
        if (found.isEmpty()) return true;

        if (found.get().blocks().m_203333_(holder)) {
            cir.setReturnValue(found.get().toSoundType());
        }

        return true;
    }

    // Memoising is only safe for a plain registry whose transformers use named or direct block sets.
    private static Checked check(final Registry<SoundTransformer> registry, final int size) {

        // Exact class match, so subclasses of MappedRegistry count as unknown.
        boolean memoable = registry.getClass() == MappedRegistry.class;

        if (memoable) {

            for (final SoundTransformer t : registry) {

                final HolderSet<Block> blocks = t == null ? null : t.blocks();
                final Class<?> c = blocks == null ? null : blocks.getClass();

                // A null transformer or block set also fails here, since its class is taken as
                // null.
                if (c != HolderSet.Named.class && c != HolderSet.Direct.class) {
                    memoable = false;
                    break;
                }
            }
        }

        if (!memoable) {
            LOGGER.info("Bons and Furious: elysium_sound_transformer_memo: Elysium's sound transformer registry"
                    + " ({}, {} entries) uses a block set this switch does not know; its search runs as shipped",
                    registry.getClass().getSimpleName(), size);
        }

        return new Checked(registry, size, memoable);
    }

    private static void shadow(final Registry<SoundTransformer> registry, final Holder<Block> holder,
                               final Object found) {

        final Optional<SoundTransformer> expect = registry.m_123024_()
                .filter(t -> t.blocks().m_203333_(holder))
                .findFirst();

        final Object fresh = expect.isPresent() ? expect.get() : NONE;

        SHADOW_CHECKS.incrementAndGet();

        if (fresh != found) {

            final long n = SHADOW_MISMATCHES.incrementAndGet();

            // Only the first 20 mismatches are logged; every mismatch is counted.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: elysium_sound_transformer_memo shadow mismatch #{} for {}:"
                        + " remembered {}, searched {}", n, holder, found, fresh);
            }
        }
    }

    private static void announce() {

        announced = true;

        LOGGER.info("Bons and Furious: elysium_sound_transformer_memo applies"
                + " (each block remembers its Elysium sound transformer until the registry or its tags change){}",
                SHADOW ? " - shadow verification on" : "");
    }
}
