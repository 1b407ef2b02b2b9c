package bons.furious.patch.subtleeffects_drain_c49;

/** A Subtle Effects ticker's "queued for removal" flag, used by one drain pass. */
public interface SeTickerFlag {
    /** Whether the ticker is queued; a queued ticker is taken once, so its flag is cleared. */
    boolean bons$seDrainC49Take();

    /** Marks the ticker queued for removal. */
    void bons$seDrainC49Queue();

    /** Clears the flag. */
    void bons$seDrainC49Clear();
}
