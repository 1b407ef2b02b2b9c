package bons.furious.patch.bettercombat_c49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.bettercombat.api.WeaponAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Remembers Better Combat's weapon attributes per {@link Item}, kept on the item itself rather than in a map.
 */
public final class WeaponMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    /** Default on; when off every lookup calls through to the wrapped operation. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.bettercombatWeaponAttributesMemo", "true"));
    /**
     * Verify a remembered answer against a live call of the wrapped operation at every hit. Costs the
     * speedup.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.bettercombatWeaponAttributesMemo.shadow");
    /** Shadow checks performed and how many disagreed. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Every memo stores the generation it was made in and counts only while that equals this
     * value, so bump() invalidates all items at once without visiting them.
     */
    private static final AtomicInteger GENERATION = new AtomicInteger();
    private static volatile boolean announced;

    private WeaponMemo() {}

    /** One remembered answer for one item, valid for one generation. */
    public static final class Memo {
        final int generation;
        final WeaponAttributes attributes;

        Memo(int generation, WeaponAttributes attributes) {
            this.generation = generation;
            this.attributes = attributes;
        }
    }

    /**
     * Makes every memo made before this call stale by {@link #generation()}, so it is recomputed on its
     * next use.
     */
    public static void bump() {
        GENERATION.incrementAndGet();
    }

    public static int generation() {
        return GENERATION.get();
    }

    /**
     * The remembered answer for {@code stack}, computing it through {@code operation} when the item has no
     * memo or its generation is stale.
     */
    public static WeaponAttributes attributes(ItemStack stack, Operation<WeaponAttributes> operation) {
        // Only stacks without NBT are memoized; tagged stacks always call through.
        if (!enabled || stack == null || stack.m_41782_()) {
            return operation.call(stack);
        }
        Item self = stack.m_41720_();
        // Every Item must implement WeaponMemoHolder, or this cast throws ClassCastException.
        WeaponMemoHolder holder = (WeaponMemoHolder) self;
        // Read before the computation below, so a memo computed across a bump() carries the old
        // number and is recomputed on its next use.
        int generation = GENERATION.get();
        Memo memo = holder.bons$bcMemo();
        if (memo != null && memo.generation == generation) {
            if (SHADOW) {
                // A mismatch only counts if the generation did not move during the live call.
                WeaponAttributes live = operation.call(stack);
                SHADOW_CHECKS.incrementAndGet();
                // Compared by identity: a live call returning an equal but distinct object still
                // counts as a mismatch.
                if (live != memo.attributes && GENERATION.get() == generation) {
                    long mismatches = SHADOW_MISMATCHES.incrementAndGet();
                    // Only the first 20 mismatches are logged; the counter keeps counting past
                    // that.
                    if (mismatches <= 20) {
                        LOGGER.warn("Bons and Furious: bettercombat_weapon_attributes_memo shadow mismatch #{} for {}: remembered {} vs {}",
                                mismatches, self, memo.attributes, live);
                    }
                }
            }
            // In shadow mode the remembered answer is still returned; the live call only feeds the
            // counters.
            return memo.attributes;
        }
        WeaponAttributes computed = operation.call(stack);
        // Memo fields are final and the whole memo is replaced, so concurrent writers leave one
        // complete memo, never a mixed one.
        holder.bons$bcSetMemo(new Memo(generation, computed));
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: bettercombat_weapon_attributes_memo applies (Better Combat's weapon attributes are remembered per item){}", SHADOW ? " - shadow verification on" : "");
        }
        return computed;
    }
}
