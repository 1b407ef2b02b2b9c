package bons.furious.patch.adamsarsplus_coo49;

import bons.pure.config.PureConfig;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Switches for Adam's Ars Plus's Disruption effect and Flame Deity aura: a walk over the
 * victim's effects without a copied list, a purge of beneficial effects deferred to the
 * victim's tick, and an aura sweep limited to one tick in N and to the server side.
 */
public final class AapEffects {

    static final String LEAN_KEY = "adamsarsplus_disruption_lean_walk";
    static final String PURGE_KEY = "adamsarsplus_disruption_clean_purge";
    static final String INTERVAL_KEY = "adamsarsplus_flame_aura_interval";
    static final String CLIENT_KEY = "adamsarsplus_flame_aura_server_only";

    public static volatile boolean leanWalk = flag("adamsarsplusDisruptionLeanWalk");
    public static volatile boolean cleanPurge = flag("adamsarsplusDisruptionCleanPurge");

    /** Whether the Flame Deity aura sweep runs only one tick in {@link Interval#N}. */
    public static volatile boolean auraInterval = flag("adamsarsplusFlameAuraInterval");

    /** Whether the Flame Deity aura sweep is skipped on the client. */
    public static volatile boolean auraServerOnly = flag("adamsarsplusFlameAuraServerOnly");

    /** Disruption walks done by {@link #leanDisruption}. */
    public static long leanWalks;

    /** Purges deferred to the victim's tick. */
    public static long purgesMarked;

    /** Deferred purges actually run. */
    public static long purgesRun;

    /** Aura sweeps skipped by the interval. */
    public static long sweepsSkipped;

    /** Aura sweeps skipped on the client. */
    public static long clientSweepsSkipped;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announcedLean, announcedPurge, announcedInterval, announcedClient;

    private AapEffects() {
    }

    /** A flag is on unless its system property is set to "false". */
    private static boolean flag(String key) {
        // A flag is on when the property is absent. Only "false", in any letter case, turns it
        // off.
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + key, "true"));
    }

    /**
     * Whether this class inherits {@code m_21220_} from {@link LivingEntity} without overriding
     * it; a class whose lookup fails counts as overriding.
     */
    private static final ClassValue<Boolean> PLAIN_EFFECTS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // getMethod also finds inherited public methods. A declaring class of LivingEntity
                // therefore means no subclass overrides it. ClassValue computes this once per
                // class.
                return type.getMethod("m_21220_").getDeclaringClass() == LivingEntity.class;
            } catch (Throwable ignored) {
                // A failed lookup returns false, so leanDisruption falls back to the caller's
                // walk.
                return false;
            }
        }
    };

    /**
     * Whether no class from this one up to {@link LivingEntity} declares its own no-argument
     * {@code m_21217_}; a class whose lookup fails counts as declaring it.
     */
    private static final ClassValue<Boolean> OWN_TICK = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // The walk stops at LivingEntity, so LivingEntity's own method is not counted.
                // Only declarations in subclasses make this false.
                for (Class<?> c = type; c != null && c != LivingEntity.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        if (m.getName().equals("m_21217_")
                                && m.getParameterCount() == 0) {
                            return false;
                        }
                    }
                }
                return true;
            } catch (Throwable ignored) {
                // A failed lookup returns false, so purgeLater leaves the purge to the caller.
                return false;
            }
        }
    };

    /** Returns the element at the given position of the collection's iteration order. */
    private static MobEffectInstance nth(Collection<MobEffectInstance> effects, int index) {
        Iterator<MobEffectInstance> iterator = effects.iterator();
        // The index must be below the collection's size, or next throws NoSuchElementException.
        for (int skipped = 0; skipped < index; skipped++) {
            iterator.next();
        }
        return iterator.next();
    }

    /**
     * Removes the victim's beneficial effects by walking its live effect collection in place.
     * Returns false, leaving the walk to the caller, when the switch is off or the victim's
     * class overrides the effect accessor.
     */
    public static boolean leanDisruption(LivingEntity victim) {
        if (!leanWalk || victim == null || !PLAIN_EFFECTS.get(victim.getClass())) {
            return false;
        }
        if (!announcedLean) {
            announcedLean = true;
            LOGGER.info("Bons and Furious: {}: Disruption walks the victim's effects without copying"
                    + " the effect list per step", LEAN_KEY);
        }
        leanWalks++;
        // Each step fetches the live collection again and walks to position i from the start. No
        // iterator is held while m_21195_ removes an effect, and the size is re-read each step.
        // A removal moves the next effect to position i, so i is read again. The cost grows with
        // the square of the number of effects.
        for (int i = 0; i < victim.m_21220_().size(); i++) {
            if (nth(victim.m_21220_(), i).m_19544_().m_19486_()
                    && victim.m_21195_(nth(victim.m_21220_(), i).m_19544_())) {
                i--;
            }
        }
        return true;
    }

    /**
     * Marks the victim for a purge of its beneficial effects on its next tick. Returns false,
     * leaving the purge to the caller, when the switch is off or the victim does not qualify; on
     * the client nothing is marked.
     */
    public static boolean purgeLater(LivingEntity victim) {
        if (!cleanPurge || !(victim instanceof AapPurgeTarget target) || !OWN_TICK.get(victim.getClass())) {
            return false;
        }
        if (!announcedPurge) {
            announcedPurge = true;
            LOGGER.info("Bons and Furious: {}: Disruption removes every beneficial effect after"
                    + " the victim's effect loop, server side", PURGE_KEY);
        }
        // On the client this returns true without marking. The caller skips its own purge, and the
        // client removes nothing.
        if (victim.m_9236_().f_46443_) {
            return true;
        }
        target.bons$adamsarsplusMarkPurge();
        purgesMarked++;
        return true;
    }

    /** Runs a deferred purge, removing every beneficial effect on the victim. */
    public static void purgeNow(LivingEntity victim) {
        purgesRun++;
        // Effects are gathered first and removed afterwards, so the live collection is never
        // changed while it is being iterated.
        List<MobEffect> gone = new ArrayList<>();
        for (MobEffectInstance instance : victim.m_21220_()) {
            if (instance.m_19544_().m_19486_()) {
                gone.add(instance.m_19544_());
            }
        }
        for (MobEffect effect : gone) {
            victim.m_21195_(effect);
        }
    }

    /** N = 1: every tick. */
    static final class Interval {
        /**
         * Configured as 1 to 80 ticks, with a default of 10.
         */
        static final int N = PureConfig.intValue(INTERVAL_KEY, 10, 1, 80);
    }

    /**
     * Gates the aura sweep to one tick in N, phase-offset per caster by its entity id. Skips
     * count into {@link #sweepsSkipped}.
     */
    public static boolean skipAura(LivingEntity caster) {
        if (!auraInterval || caster == null) {
            return false;
        }
        int n = Interval.N;
        // N of 1 means the sweep runs every tick, so nothing is skipped or counted.
        if (n <= 1) {
            return false;
        }
        // Adding the entity id spreads casters across different ticks. floorMod keeps the result
        // in 0..n-1 even if the sum is negative. Example: n 10, tick count 25, id 5 gives 30 mod
        // 10 = 0, so this caster sweeps on this tick.
        if (Math.floorMod(caster.f_19797_ + caster.m_19879_(), n) == 0) {
            return false;
        }
        // The log line is written on the first skip, not when the switch is read.
        if (!announcedInterval) {
            announcedInterval = true;
            LOGGER.info("Bons and Furious: {}: the Flame Deity aura sweeps every {} ticks", INTERVAL_KEY, n);
        }
        sweepsSkipped++;
        return true;
    }

    /** Declines the sweep entirely on a client. */
    public static boolean skipClientAura(LivingEntity caster) {
        // The sweep is declined only when the switch is on and the caster's level is client side.
        // Server-side casters always sweep here.
        if (!auraServerOnly || caster == null || !caster.m_9236_().f_46443_) {
            return false;
        }
        if (!announcedClient) {
            announcedClient = true;
            LOGGER.info("Bons and Furious: {}: the Flame Deity aura sweep runs on the server only", CLIENT_KEY);
        }
        clientSweepsSkipped++;
        return true;
    }

}
