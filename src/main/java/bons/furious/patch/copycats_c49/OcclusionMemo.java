package bons.furious.patch.copycats_c49;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Remembers, in a byte per block state, whether the state's holder is in a tag, so that the holder is
 * asked only once.
 */
public final class OcclusionMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.copycatsOcclusionHolderMemo", "true"));

    /** The tag the memo is built for: the first one asked about. A block state must never be asked
     *  about one tag with the answer of another, so any other tag goes to the holder directly. */
    private static volatile ResourceLocation known;
    private static volatile boolean announced;

    /** Memo values: unanswered, answered false, answered true. */
    public static final byte UNKNOWN = 0;
    public static final byte FALSE = 1;
    public static final byte TRUE = 2;

    private OcclusionMemo() {}

    /**
     * Whether {@code holder} holds {@code tag}, using the answer kept in {@code memo}. Bit 0 of the
     * result is the answer; when the answer was just read from the holder for the known tag, the bits
     * above carry the memo value for the caller to write back, otherwise they are 0.
     */
    public static int is(Holder<?> holder, ResourceLocation tag, byte memo) {
        // The first tag ever asked about becomes the known tag for the rest of the run. Later tags
        // always go to the holder.
        ResourceLocation first = known;
        if (first == null) {
            known = tag;
            first = tag;
        }

        final boolean fixed = tag == first;

        if (enabled && fixed) {
            // A stored answer is returned without asking the holder. The bits above 0 stay 0, so
            // the caller writes nothing back.
            if (memo != UNKNOWN) return memo == TRUE ? 1 : 0;

            final boolean result = holder.m_203373_(tag);

            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: copycats_occlusion_holder_memo applies (Copycats+ asks each block state's holder for copycat_base once)");
            }

            // Example: true gives 1 | (2 << 1) = 5, and false gives 0 | (1 << 1) = 2. Shifting
            // right by one gives the memo value to store.
            return (result ? 1 : 0) | ((result ? TRUE : FALSE) << 1);
        }

        // When disabled or for another tag, the holder is asked each time and nothing is offered
        // for storing.
        return holder.m_203373_(tag) ? 1 : 0;
    }
}
