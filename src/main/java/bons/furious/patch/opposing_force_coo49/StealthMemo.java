package bons.furious.patch.opposing_force_coo49;

import com.google.common.collect.Multimap;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code opposing_force_stealth_tick_memo}: during a living visibility event, the attribute
 * modifiers of each equipment slot are read once per entity per game tick and reused while the
 * same stack instance sits in that slot.
 *
 * <p>The memo belongs to the thread that created it; other threads bypass it. A change of level
 * or tick clears all kept answers.
 */
public final class StealthMemo {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Key naming this patch in logs. */
    public static final String KEY = "opposing_force_stealth_tick_memo";

    /** On unless the system property is set to {@code false}. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.opposingForceStealthTickMemo", "true"));

    /**
     * Always ask the original read and compare its answer with the kept one, logging mismatches.
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.opposingForceStealthTickMemo.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** {@code kept} answers served from the current tick, {@code asked} fresh reads. */
    public static long kept;
    public static long asked;

    private static final int SLOTS = EquipmentSlot.values().length;
    private static volatile boolean announced;

    /**
     * Duck interface giving each entity a slot for its memo.
     */
    public interface Holder {
        Object bons$opposingForceCoo49Memo();

        void bons$opposingForceCoo49SetMemo(Object memo);
    }

    /** One entity's memo. The arrays are sized to the enum, so no slot value can be missed. */
    static final class Memo {
        /**
         * The thread that created this memo. Other threads bypass it and never touch its plain
         * fields.
         */
        final Thread owner = Thread.currentThread();
        Level level;
        long tick;
        final ItemStack[] stacks = new ItemStack[SLOTS];
        final Multimap[] maps = new Multimap[SLOTS];
    }

    /** Per-thread scope. Null means the memo must be bypassed. */
    static final class Box {
        Memo memo;
    }

    /** The memo in use on the current thread, if any. */
    private static final ThreadLocal<Box> BOX =
            ThreadLocal.withInitial(Box::new);

    private StealthMemo() {
    }

    /** Opens the memo of the event's entity for the current tick; otherwise leaves it closed. */
    public static void begin(LivingEvent.LivingVisibilityEvent event) {
        Box box = BOX.get();
        // Cleared first, so any early return below leaves this thread's reads bypassing the memo
        // instead of reusing the memo of an earlier event.
        box.memo = null;
        if (!enabled || event == null) {
            return;
        }
        LivingEntity entity = event.getEntity();
        // Entities without the Holder interface are never memoized.
        if (!(entity instanceof Holder holder)) {
            return;
        }
        Level level = entity.m_9236_();
        if (level == null) {
            return;
        }
        Memo memo;
        if (holder.bons$opposingForceCoo49Memo() instanceof Memo existing) {
            // The memo's plain fields are only safe for the thread that created it; every other
            // thread reads fresh each time.
            if (existing.owner != Thread.currentThread()) {
                // Created on another thread: bypass, never read/write its plain fields.
                return;
            }
            memo = existing;
        } else {
            memo = new Memo();
            // Sentinel that never equals a game tick, so the first use always resets.
            memo.tick = Long.MIN_VALUE;
            holder.bons$opposingForceCoo49SetMemo(memo);
        }
        long tick = level.m_46467_();
        // The level is compared by identity, so a different level instance resets even at the same
        // tick number.
        if (memo.level != level || memo.tick != tick) {
            memo.level = level;
            memo.tick = tick;
            // New level or tick: forget the answers kept so far.
            Arrays.fill(memo.stacks, null);
            Arrays.fill(memo.maps, null);
        }
        box.memo = memo;
    }

    /** Close the scope. */
    public static void end() {
        // After the event, reads on this thread bypass the memo until the next begin.
        BOX.get().memo = null;
    }

    /**
     * Answers the wrapped attribute-modifier read for {@code (stack, slot)}, from the memo when
     * the same stack instance was already read in this slot during the current tick.
     */
    public static Multimap modifiers(ItemStack stack, EquipmentSlot slot, Operation<Multimap> original) {
        if (!enabled || stack == null || slot == null) {
            return original.call(stack, slot);
        }
        Memo memo = BOX.get().memo;
        if (memo == null) {
            return original.call(stack, slot);
        }
        int ordinal = slot.ordinal();
        Multimap memoized = memo.maps[ordinal];
        // The stack is matched by identity, not contents. A null answer is never served from the
        // memo, so it is asked again on each read.
        if (memoized != null && memo.stacks[ordinal] == stack) {
            if (SHADOW) {
                // Re-read and compare against the kept answer.
                Multimap fresh = original.call(stack, slot);
                SHADOW_CHECKS.incrementAndGet();
                List<String> a = describe(memoized);
                List<String> b = describe(fresh);
                if (!a.equals(b)) {
                    long count = SHADOW_MISMATCHES.incrementAndGet();
                    // Only the first 20 mismatches are logged; all of them are still counted.
                    if (count <= 20) {
                        LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: the {} stack {} changed within the tick: kept {} / now {}",
                                KEY, count, slot, stack, a, b);
                    }
                }
                // Shadow mode always returns the fresh answer and leaves the kept entry as it was.
                return fresh;
            }
            StealthMemo.kept++;
            return memoized;
        }
        Multimap fresh = original.call(stack, slot);
        asked++;
        // One entry per slot: a different stack in the same slot replaces the kept one.
        memo.stacks[ordinal] = stack;
        memo.maps[ordinal] = fresh;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (stealth gear is read once per entity per tick; off by default){}",
                    KEY, SHADOW ? " (SHADOW MODE: always asked, kept answers compared)" : "");
        }
        return fresh;
    }

    /** A multimap's contents rendered for comparison. Used by shadow mode. */
    public static List<String> describe(Multimap map) {
        List<String> out = new ArrayList<>();
        if (map == null) {
            // A null map describes as an empty list, so null and an empty map compare equal.
            return out;
        }
        for (Map.Entry<Object, AttributeModifier> entry : (Collection<Map.Entry<Object, AttributeModifier>>) map.entries()) {
            AttributeModifier modifier = entry.getValue();
            // The key is compared by identity hash, so two equal but distinct keys count as a
            // mismatch.
            out.add(System.identityHashCode(entry.getKey()) + "|" + String.valueOf(modifier.m_22209_()) + "|"
                    + modifier.m_22218_() + "|" + String.valueOf(modifier.m_22217_()));
        }
        // Sorted so that entry order does not matter; duplicates stay in the list.
        out.sort(null);
        return out;
    }
}
