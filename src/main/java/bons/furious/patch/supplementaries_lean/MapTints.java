package bons.furious.patch.supplementaries_lean;

import bons.furious.mixin.supplementaries_lean.HolderReferenceTagsAccessor;

import com.mojang.logging.LogUtils;

import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.mehvahdjukaar.supplementaries.common.misc.ColoredMapHandler;
import net.minecraft.world.level.block.Block;

import org.slf4j.Logger;

/**
 * Args patch {@code supplementaries_map_tint_memo}: remembers Supplementaries' per-block map tint
 * lookup ({@code ColoredMapHandler.getCustomColor}).
 *
 * <p>The memo lives in the {@code MapTintSlot} on the block and is stored together with the tag set
 * read through {@link HolderReferenceTagsAccessor#bons$suppTagSet}. A memo is replayed only while
 * that exact set object is still bound, so a tag reload makes every memo stale and the lookup runs
 * again (and is re-memoized). A null tag set is never memoized.
 *
 * <p>Shadow mode: {@code -Dbons_and_furious.supplementariesMapTintMemo.shadow=true} re-runs the
 * stock lookup on every hit and counts mismatches. Kill switch
 * {@code -Dbons_and_furious.supplementariesMapTintMemo=false}.
 */
public final class MapTints {

    private static final Logger LOGGER = LogUtils.getLogger();

    /** Whether the memo is used; initial value comes from the system property. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.supplementariesMapTintMemo", "true"));

    /** Shadow mode: run the stock lookup too and count answer mismatches. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.supplementariesMapTintMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    /** The memo pins the tag object the answer was computed against. */
    private record Memo(Set<?> tags, Block answer) {}

    private MapTints() {}

    /**
     * Replacement for {@code ColoredMapHandler.getCustomColor(Block)}: replays the memo while the
     * block's tag set is unchanged, otherwise asks the stock lookup.
     */
    public static Block customColor(Block block) {
        if (!enabled) return ColoredMapHandler.getCustomColor(block);
        Set<?> tags = ((HolderReferenceTagsAccessor) (Object) block.m_204297_()).bons$suppTagSet();
        MapTintSlot slot = (MapTintSlot) block;
        Object memo = slot.bons$mapTintMemo();
        // A memo is replayed only while the same tag set object is still bound; a reload binds a
        // new object and so forces a fresh lookup. A null tag set never matches.
        if (tags != null && memo instanceof Memo m && m.tags() == tags) {
            // Shadow mode returns the stock answer, so turning it on never changes what callers
            // see.
            if (SHADOW) return shadow(block, m.answer());
            return m.answer();
        }
        Block fresh = ColoredMapHandler.getCustomColor(block);
        if (tags != null) {
            // Each miss overwrites the slot's previous memo. A null answer is remembered and
            // replayed like any other.
            slot.bons$setMapTintMemo(new Memo(tags, fresh));
            // Logged on the first stored memo only; with a null tag set nothing is stored and
            // nothing is announced.
            if (!announced) {
                // racy announce-once is fine: worst case two log lines.
                announced = true;
                LOGGER.info("Bons and Furious: supplementaries_map_tint_memo applies (Supplementaries'"
                        + " map tint lookup is remembered per block until the next tag reload){}",
                        SHADOW ? " - shadow verification on" : "");
            }
        }
        return fresh;
    }

    private static Block shadow(Block block, Block memoAnswer) {
        Block stock = ColoredMapHandler.getCustomColor(block);
        SHADOW_CHECKS.incrementAndGet();
        if (stock != memoAnswer) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting after that.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: supplementaries_map_tint_memo shadow mismatch #{}:"
                        + " {} -> memo {}, stock {}", n, block, memoAnswer, stock);
            }
        }
        return stock;
    }
}
