package bons.furious.patch.legendaryspellbooks_coo49;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.higurashi.legendary_spellbooks.config.CommonConfig;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Recompute the Annihilation Bonus only when its inputs changed ({@value #KEY}).
 */
public final class LsAnnihilationMemo {

    /** Key named in the log lines. */
    public static final String KEY = "legendary_spellbooks_annihilation_bonus_memo";

    /** UUID of the Annihilation Bonus attribute modifier. */
    static final UUID BONUS = UUID.fromString("d1c92506-bc83-41ed-ae4b-47b0b798a33e");

    /**
     * Whether the recomputation is skipped. Defaults to {@code true}; flip via
     * {@code -Dbons_and_furious.legendarySpellbooksAnnihilationBonusMemo=false}.
     */
    public static volatile boolean enabled = !"false"
            .equalsIgnoreCase(System.getProperty("bons_and_furious.legendarySpellbooksAnnihilationBonusMemo", "true"));

    /** Shadow-verify mode: skippable ticks still run and are checked. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.legendarySpellbooksAnnihilationBonusMemo.shadow");

    /** Shadow: ticks compared this session. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow: compared ticks whose run changed what the memo describes. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Telemetry: ticks answered out of the memo. */
    public static long skipped;

    /** Telemetry: ticks that paid for a recompute. */
    public static long recorded;

    /** Where the skip announcement goes. */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Set once the first skipped tick has been announced. */
    private static volatile boolean announced;

    private LsAnnihilationMemo() {}

    /**
     * What the handler's inputs were the last time it ran. One instance per living entity, held by
     * the entity through {@link LsAnnihilationHolder}.
     */
    static final class Memo {

        /** The fire attribute instance last read; {@code null} when absent. */
        AttributeInstance fire;

        /** The ender attribute instance last read; {@code null} when absent. */
        AttributeInstance ender;

        /** The annihilation attribute instance last read; {@code null} when absent. */
        AttributeInstance annihilation;

        /** The three instances' versions at record time. */
        int fireVersion;
        int enderVersion;
        int annihilationVersion;

        /** The bonus factors' raw bits at record time. */
        long fireFactor;
        long enderFactor;

        /** Whether a run has been recorded. */
        boolean recorded;

        /**
         * Whether the recorded run left the bonus modifier with a non-NaN amount, or had no
         * annihilation instance at all; only such runs are skipped.
         */
        boolean settled;
    }

    /**
     * The entity's memo. With {@code create} it is allocated when missing; otherwise a missing memo
     * gives {@code null}.
     */
    static Memo memo(LivingEntity entity, boolean create) {
        // Entities that do not implement the holder never get a memo. Lookups then note nothing,
        // and every even server tick runs the handler.
        if (!(entity instanceof LsAnnihilationHolder holder)) {
            return null;
        }
        final Object slot = holder.bons$legendaryspellbooksCoo49Memo();
        if (slot instanceof Memo memo) {
            return memo;
        }
        // tick() passes false, so an entity's first even tick finds no memo and always runs and
        // records.
        if (!create) {
            return null;
        }
        final Memo memo = new Memo();
        holder.bons$legendaryspellbooksCoo49Memo(memo);
        return memo;
    }

    static int version(AttributeInstance instance) {
        // Casts the instance to the duck interface; an instance that does not implement it throws
        // ClassCastException.
        return ((LsAttributeVersionDuck) instance).bons$legendaryspellbooksCoo49Version();
    }

    static boolean dirty(AttributeInstance instance) {
        return ((LsAttributeVersionDuck) instance).bons$legendaryspellbooksCoo49Dirty();
    }

    static long fireFactor() {
        // Raw bits compare exactly. 0.0 and -0.0 differ, so a sign flip forces a recompute.
        return Double.doubleToRawLongBits((Double) CommonConfig.ANNIHILATION_FIRE_BONUS.get());
    }

    static long enderFactor() {
        return Double.doubleToRawLongBits((Double) CommonConfig.ANNIHILATION_ENDER_BONUS.get());
    }

    /**
     * Whether the last recorded run can be skipped: the instance versions, dirty flags and config
     * factors all match the record.
     */
    static boolean unchanged(Memo memo) {
        // Never skip before the first record, or after a run that left the bonus unsettled.
        if (!memo.recorded || !memo.settled) {
            return false;
        }
        final AttributeInstance annihilation = memo.annihilation;
        // No annihilation instance at record time means always skip. Versions and factors are not
        // compared.
        if (annihilation == null) {
            return true;
        }
        // Only the version is compared for annihilation. Fire and ender also force a rerun while
        // dirty.
        if (version(annihilation) != memo.annihilationVersion) {
            return false;
        }
        final AttributeInstance fire = memo.fire;
        final AttributeInstance ender = memo.ender;
        if (fire != null && (version(fire) != memo.fireVersion || dirty(fire))) {
            return false;
        }
        if (ender != null && (version(ender) != memo.enderVersion || dirty(ender))) {
            return false;
        }
        return fireFactor() == memo.fireFactor && enderFactor() == memo.enderFactor;
    }

    /**
     * Wraps an attribute lookup and notes the returned instance in the entity's memo: site {@code 0}
     * is fire, {@code 1} is ender, anything else is annihilation.
     */
    public static AttributeInstance lookup(LivingEntity entity, Attribute attribute,
            Operation<AttributeInstance> operation, int site) {
        // The real lookup always runs; the memo only notes which instance it returned.
        final AttributeInstance result = operation.call(entity, attribute);
        if (!enabled) {
            return result;
        }
        // Created here so that record() after the run finds the instances this run read.
        final Memo memo = memo(entity, true);
        if (memo != null) {
            if (site == 0) {
                memo.fire = result;
            } else if (site == 1) {
                memo.ender = result;
            } else {
                memo.annihilation = result;
            }
        }
        return result;
    }

    /**
     * Gates the tick handler. When enabled, only even server-side ticks are considered: those are
     * skipped while the memo is unchanged, and otherwise run and recorded.
     */
    public static void tick(LivingEvent.LivingTickEvent event, Operation<Void> operation) {
        final LivingEntity livingEntity = event == null ? null : event.getEntity();
        // Disabled or no entity: the original handler runs, unmemoised.
        if (!enabled || livingEntity == null) {
            operation.call(event);
            return;
        }
        // Only even, server-side ticks are considered.
        if ((livingEntity.f_19797_ % 2) == 0 && !livingEntity.m_9236_().m_5776_()) {
            final Memo memo = memo(livingEntity, false);
            if (memo == null || !unchanged(memo)) {
                operation.call(event);
                // Recorded after the call, so the record holds the versions the handler's own
                // changes produced. Recording first would see those changes as a mismatch on the
                // next tick.
                record(livingEntity);
                return;
            }
            if (SHADOW) {
                shadow(event, operation, livingEntity, memo);
            } else {
                // Plain counters updated without synchronization; they serve only as telemetry.
                skipped++;
                if (!announced) {
                    announced = true;
                    LOGGER.info("Bons and Furious: {} applies (the Annihilation Bonus is recomputed"
                            + " only when the fire or ender spell power or the bonus itself changed)", KEY);
                }
            }
            return;
        }
    }

    /** Notes what the run that just ended read. */
    static void record(LivingEntity entity) {
        final Memo memo = memo(entity, true);
        if (memo == null) {
            return;
        }
        // Set even when the run turns out unsettled; settled alone then keeps the next tick
        // running.
        memo.recorded = true;
        recorded++;
        final AttributeInstance annihilation = memo.annihilation;
        if (annihilation == null) {
            memo.settled = true;
            return;
        }
        memo.annihilationVersion = version(annihilation);
        // 0 stands for an absent instance. unchanged() never compares it, because it skips null
        // instances.
        memo.fireVersion = memo.fire == null ? 0 : version(memo.fire);
        memo.enderVersion = memo.ender == null ? 0 : version(memo.ender);
        memo.fireFactor = fireFactor();
        memo.enderFactor = enderFactor();
        final AttributeModifier own = annihilation.m_22111_(BONUS);
        // A missing modifier or a NaN amount leaves the memo unsettled, so the next even tick runs
        // again.
        memo.settled = own != null && !Double.isNaN(own.m_22218_());
    }

    /**
     * Shadow mode: runs the original handler on a tick that would have been skipped and checks that
     * it read the same instances and changed no version or bonus modifier; on a mismatch it logs and
     * records the run.
     */
    static void shadow(LivingEvent.LivingTickEvent event, Operation<Void> operation,
            LivingEntity entity, Memo memo) {
        // Snapshot before the run. The lookups during operation.call overwrite memo.fire,
        // memo.ender and memo.annihilation, so comparing identities afterwards checks that the
        // same instances were read.
        final AttributeInstance fire = memo.fire;
        final AttributeInstance ender = memo.ender;
        final AttributeInstance annihilation = memo.annihilation;
        final int fireVersion = fire == null ? 0 : version(fire);
        final int enderVersion = ender == null ? 0 : version(ender);
        final int annihilationVersion = annihilation == null ? 0 : version(annihilation);
        final AttributeModifier own = annihilation == null ? null : annihilation.m_22111_(BONUS);
        operation.call(event);
        SHADOW_CHECKS.incrementAndGet();
        final boolean intact = memo.fire == fire && memo.ender == ender && memo.annihilation == annihilation
                && (fire == null || version(fire) == fireVersion)
                && (ender == null || version(ender) == enderVersion)
                && (annihilation == null || version(annihilation) == annihilationVersion)
                && (annihilation == null || annihilation.m_22111_(BONUS) == own);
        if (!intact) {
            final long m = SHADOW_MISMATCHES.incrementAndGet();
            if (m <= 20) {
                LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: a skipped run of {} would have"
                        + " changed its annihilation bonus or read other instances", KEY, m, entity);
            }
            // Re-record after a mismatch, so the following ticks compare against the new state. A
            // matching run is neither recorded nor counted as skipped.
            record(entity);
        }
    }
}
