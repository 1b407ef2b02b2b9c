/*
 * Decides whether a boss-music target is skipped: each skip method returns true only when its flag
 * is on, the target is non-null, and neither the target's class nor any of its superclasses is
 * named in that gate's set. A skip also bumps that gate's counter. The superclass walk runs once
 * per class and is memoized in a ClassValue. Flags come from system properties and default to on.
 */
package bons.furious.patch.goety_boss_music_gates;

import java.util.Set;

/**
 * Boss music class gates for Goety and Goety Hostility: a target whose class
 * (or any superclass) is not named in GOETY / HOSTILITY is skipped and
 * counted.
 */
public final class GoetyMusicGates {

    private GoetyMusicGates() {}

    /**
     * Volatile and public, so both gates are read on every call and can be switched at runtime.
     */
    public volatile static boolean goety = flag("goetyBossMusicClassGate");
    public volatile static boolean goetyhostility = flag("goetyhostilityBossMusicClassGate");

    /** Targets skipped by each gate. */
    public static long skippedGoety, skippedHostility;

    /**
     * Entries are compared against Class.getName, so they must be exact binary class names.
     */
    public static final Set<String> GOETY = Set.of(
            "com.Polarice3.Goety.common.entities.ally.golem.SquallGolem",
            "com.Polarice3.Goety.common.entities.ally.Leapleaf",
            "com.Polarice3.Goety.common.entities.ally.GuardianServant",
            "com.Polarice3.Goety.common.entities.hostile.Wight",
            "com.Polarice3.Goety.common.entities.boss.Apostle",
            "com.Polarice3.Goety.common.entities.boss.Vizier",
            "com.Polarice3.Goety.common.entities.hostile.illagers.HostileRedstoneMonstrosity",
            "com.Polarice3.Goety.common.entities.boss.EnderKeeper",
            "com.Polarice3.Goety.common.entities.hostile.illagers.HostileRedstoneGolem",
            "com.Polarice3.Goety.common.entities.hostile.ender.Endersent",
            "com.Polarice3.Goety.common.entities.hostile.cultists.Crone",
            "com.Polarice3.Goety.common.entities.hostile.cultists.Heresiarch",
            "com.Polarice3.Goety.common.entities.hostile.SkullLord",
            "com.Polarice3.Goety.common.entities.hostile.WitherNecromancer");
    public static final Set<String> HOSTILITY = Set.of(
            "com.ratrod.goetyhostility.common.entities.hostile.HostileWildfire");

    /**
     * For example, an unset property gives "true" and enables the gate; "FALSE" disables it; any
     * other value, such as "no", leaves it enabled.
     */
    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** Memoizes per class whether it or a superclass is named. */
    private static final ClassValue<Boolean> GOETY_ACTS = new ClassValue<Boolean>() {
        // Runs at most once per class for the life of its ClassValue entry; later lookups reuse
        // the stored Boolean.
        @Override protected Boolean computeValue(Class<?> type) {
            return named(type, GOETY);
        }
    };

    private static final ClassValue<Boolean> HOSTILITY_ACTS = new ClassValue<Boolean>() {
        @Override protected Boolean computeValue(Class<?> type) {
            return named(type, HOSTILITY);
        }
    };

    static boolean named(Class<?> type, Set<String> names) {
        // Follows getSuperclass only, so interfaces are not checked; a subclass of Apostle matches
        // through its parent.
        for (var c = type; c != null; c = c.getSuperclass()) {
            if (names.contains(c.getName())) return true;
        }
        return false;
    }

    /** True when the gate is on and the target's class is not a named one. */
    public static boolean skipGoety(Object target) {
        // A null target is never skipped and leaves the counter unchanged.
        if (!goety || target == null || GOETY_ACTS.get(target.getClass())) return false;
        skippedGoety++;
        return true;
    }

    public static boolean skipHostility(Object target) {
        // Same rule as skipGoety, using the HOSTILITY set and its own flag and counter.
        if (!goetyhostility || target == null || HOSTILITY_ACTS.get(target.getClass())) return false;
        skippedHostility++;
        return true;
    }
}
