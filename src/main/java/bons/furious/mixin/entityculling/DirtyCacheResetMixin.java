package bons.furious.mixin.entityculling;

import com.logisticscraft.occlusionculling.cache.ArrayOcclusionCache;

import java.util.Arrays;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;

/**
 * upstream `resetCache()` fills the *whole* array with `(byte) 0`. this keeps the cache contents the
 * same, but swaps the unconditional full wipe for a dirty-index log that re-zeros only the entries
 * written since the last reset.
 *
 * falls back to the full wipe if the dirty log overflows (more distinct entries written between two
 * resets than the log can hold), so clearing stays exhaustive, no entry is ever left stale.
 */
@Mixin(value = ArrayOcclusionCache.class, remap = false)
public abstract class DirtyCacheResetMixin {
    @Shadow @Final private int reachX2;
    @Shadow @Final private byte[] cache;

    @Shadow private int positionKey;
    @Shadow private int entry;
    @Shadow private int offset;

    // capacity of the dirty-index log; once it is full, resetCache falls back to the full wipe.
    @Unique private static final int BONS$MAX_DIRTY = 8192;

    /**
     * One log per cache instance: 8192 ints, 32 KiB.
     */
    @Unique private final int[] bons$dirty = new int[BONS$MAX_DIRTY];
    @Unique private int bons$dirtyCount;
    @Unique private boolean bons$overflow;

    /**
     * logs `entry` the first time it is written since the last reset, so only dirty entries get reset.
     */
    @Unique
    private void bons$mark(int entry) {
        // A zero byte means the entry is unlogged since the last reset; once written it is
        // nonzero, so it is never logged twice.
        if (this.cache[entry] == 0 && !this.bons$overflow) {
            // Log full: stop logging, and the next reset wipes the whole array instead.
            if (this.bons$dirtyCount == BONS$MAX_DIRTY) {
                this.bons$overflow = true;
            } else {
                this.bons$dirty[this.bons$dirtyCount++] = entry;
            }
        }
    }

    @Overwrite
    public void resetCache() {
        // if the log overflowed we fully wipe, otherwise only clear the entries written since the
        // last reset
        if (this.bons$overflow) {
            Arrays.fill(this.cache, (byte) 0);
        } else {
            final byte[] cache = this.cache;
            final int[] dirty = this.bons$dirty;
            final int dirtyCount = this.bons$dirtyCount;
            for (int i = 0; i < dirtyCount; i++) cache[dirty[i]] = 0;
        }

        // Either branch leaves the whole array zero, which mark relies on.
        this.bons$dirtyCount = 0;
        this.bons$overflow = false;
    }

    @Overwrite
    public void setVisible(int x, int y, int z) {
        // Example with reachX2 = 4 and (1, 2, 3): key 57, entry 14, offset 2; each byte holds four
        // positions of two bits.
        this.positionKey = x + y * this.reachX2 + z * this.reachX2 * this.reachX2;
        this.entry = this.positionKey / 4;
        this.offset = this.positionKey % 4 * 2;
        // Marking must come before the write below, since mark only logs entries that are still
        // zero.
        this.bons$mark(this.entry);
        this.cache[this.entry] |= (byte) (1 << this.offset);
    }

    @Overwrite
    public void setHidden(int x, int y, int z) {
        this.positionKey = x + y * this.reachX2 + z * this.reachX2 * this.reachX2;
        this.entry = this.positionKey / 4;
        this.offset = this.positionKey % 4 * 2;
        this.bons$mark(this.entry);
        // Shift binds looser than +, so this sets bit offset + 1, the hidden bit.
        this.cache[this.entry] |= (byte) (1 << this.offset + 1);
    }

    @Overwrite
    public void setLastVisible() {
        // reuses entry and offset from the prior setVisible / setHidden call
        this.bons$mark(this.entry);
        this.cache[this.entry] |= (byte) (1 << this.offset);
    }

    @Overwrite
    public void setLastHidden() {
        // reuses entry and offset from the prior setVisible / setHidden call
        this.bons$mark(this.entry);
        this.cache[this.entry] |= (byte) (1 << this.offset + 1);
    }
}
