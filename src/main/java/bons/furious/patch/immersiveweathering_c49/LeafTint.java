package bons.furious.patch.immersiveweathering_c49;

import com.ordana.immersive_weathering.blocks.LeafPileBlock;

import java.util.concurrent.atomic.AtomicLong;

import net.mehvahdjukaar.moonlight.api.platform.ClientHelper;
import net.mehvahdjukaar.moonlight.api.set.leaves.LeavesType;
import net.mehvahdjukaar.moonlight.api.util.math.colors.RGBColor;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Memoised tint for Immersive Weathering's leaf piles.
 *
 * <p>A leaf pile's colour is the leaf block's colour from Moonlight's
 * {@code BlockColorEvent}, mixed in LAB space towards a fixed brown by the pile's
 * age. The result depends only on that colour and the age, so it is cached in a
 * small direct-mapped table keyed on (colour, age); a colliding pair simply
 * overwrites the slot.
 *
 * <p><strong>Kill switch.</strong>
 * {@code -Dbons_and_furious.immersiveweatheringLeafPileTintMemo=false} clears
 * {@link #enabled}. Shadow verification, which recomputes every cache hit and logs
 * mismatches:
 * {@code -Dbons_and_furious.immersiveweatheringLeafPileTintMemo.shadow=true}.
 */
public final class LeafTint {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value other than "false", in any case, keeps the memo on; volatile so a change at
     * runtime is seen by render threads.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.immersiveweatheringLeafPileTintMemo", "true"));

    /**
     * Read once at class load; only "true", in any case, turns shadow checks on.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.immersiveweatheringLeafPileTintMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** The fixed brown the leaf colour is mixed towards. */
    private static final int BROWN = 0x7D5212;
    /** Index bits of the tint table. */
    private static final int BITS = 12;

    /**
     * The length must stay a power of two, because the index is taken with length - 1 as a mask; 1
     * << 12 gives 4096 slots.
     */
    private static final Entry[] TABLE = new Entry[1 << BITS];

    /**
     * An entry is replaced as one reference with final fields, so a reader sees a whole old or a
     * whole new triple, never mixed fields.
     */
    private record Entry(int original, int age, int mixed) {}

    private static volatile boolean announced;

    private LeafTint() {
    }

    /**
     * LAB mix of {@code original} towards the brown, by {@code age / 10}.
     */
    public static int mix(int original, int age) {
        // The weight is age / 10, so age 0 keeps the leaf colour and age 5 mixes halfway to brown.
        return new RGBColor(original).asLAB()
                .mixWith(new RGBColor(BROWN).asLAB(), age / 10f)
                .asRGB().toInt();
    }

    /**
     * Leaf pile tint: fetches the leaf colour, then answers the mix from the table
     * or computes and stores it.
     */
    public static int color(ClientHelper.BlockColorEvent event, LeavesType type,
                            BlockState pile, BlockAndTintGetter level, BlockPos pos, int index) {
        int original = event.getColor(type.leaves.m_49966_(), level, pos, index);
        int age = pile.m_61143_(LeafPileBlock.AGE);

        // Multiplication binds before XOR and overflow wraps, so both key halves spread across all
        // 32 bits.
        int h = original * 0x9E3779B9 ^ age * 0x85EBCA6B;
        // Folds high bits down, since the mask keeps only the low 12.
        h ^= h >>> 15;
        int mask = TABLE.length - 1;

        Entry entry = TABLE[h & mask];
        // The full key is compared, so a colliding pair misses and is recomputed rather than
        // getting another pair's tint.
        if (entry != null && entry.original == original && entry.age == age) {
            if (SHADOW) shadow(original, age, entry.mixed);
            return entry.mixed;
        }

        int mixed = mix(original, age);
        // Overwrites whatever pair held this slot.
        TABLE[h & mask] = new Entry(original, age, mixed);

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: immersiveweathering_leaf_pile_tint_memo applies (Immersive Weathering's leaf pile tints come from a colour table){}",
                    SHADOW ? " - shadow verification on" : "");
        }
        return mixed;
    }

    private static void shadow(int original, int age, int memoised) {
        SHADOW_CHECKS.incrementAndGet();
        int fresh = mix(original, age);
        if (fresh != memoised) {
            long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged; the counter keeps counting past them.
            if (n <= 20) {
                LOGGER.warn("Bons and Furious: immersiveweathering_leaf_pile_tint_memo shadow mismatch #{}: colour {} age {}: table {} vs {}",
                        n, Integer.toHexString(original), age,
                        Integer.toHexString(memoised), Integer.toHexString(fresh));
            }
        }
    }
}
