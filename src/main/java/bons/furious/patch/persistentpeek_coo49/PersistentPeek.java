package bons.furious.patch.persistentpeek_coo49;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Reads an entity's persistent data from a stashed tag where the entity's class
 * uses the inherited {@code getPersistentData}, falling back to the real call otherwise.
 */
public final class PersistentPeek {
    /** Each site is enabled unless its system property is set to {@code false}. */
    public static final boolean STASIS_ENABLED =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.industrialforegoingStasisFilterPeek", "true"));
    public static final boolean CHICKEN_ENABLED =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.mobgrindingutilsChickenTagPeek", "true"));

    /** Shared empty tag returned when no data is stashed. */
    public static final CompoundTag EMPTY = new CompoundTag();

    /**
     * Class state: the class inherits getPersistentData, so the stashed tag is read instead of
     * calling it.
     */
    public static final byte FORGE = 1;
    /**
     * Class state: the class declares its own getPersistentData, so the real call is always used.
     * The default byte 0 means not yet resolved.
     */
    public static final byte OWN = 2;

    /**
     * Whether the class inherits {@code Entity.getPersistentData} (per {@link Declared#inherits}).
     * Resolved once per class.
     */
    static final ClassValue<Boolean> FORGE_DATA =
            new ClassValue<Boolean>() {
                @Override
                protected Boolean computeValue(Class<?> type) {
                    return Declared.inherits(
                            type,
                            Entity.class,
                            "getPersistentData",
                            MethodType.methodType(CompoundTag.class));
                }
            };

    private PersistentPeek() {}

    static byte classState(Entity entity) {
        // Resolves through the per-class cache.
        return FORGE_DATA.get(entity.getClass()) ? FORGE : OWN;
    }

    /** Persistent data for the stasis check; a class state of 0 is resolved and stored on first use. */
    public static CompoundTag stasis(LivingEntity living) {
        // When disabled, the stash and class state are never touched.
        if (!STASIS_ENABLED) return living.getPersistentData();
        PpStasisDuck duck = (PpStasisDuck) living;
        byte s = duck.bons$persistentpeekCoo49StasisClass();
        // Resolved FORGE goes first, so the common case skips the unresolved check.
        if (s == FORGE) return duck.bons$persistentpeekCoo49StasisData();
        // Resolved on first use and stored on the entity. The assignment also updates s for the
        // next line.
        if (s == 0) duck.bons$persistentpeekCoo49StasisSetClass(s = classState(living));
        // The stashed tag is returned without a null check.
        return s == FORGE ? duck.bons$persistentpeekCoo49StasisData() : living.getPersistentData();
    }

    /** Persistent data for the chicken tag check; {@code EMPTY} in place of a missing stashed tag. */
    public static CompoundTag chicken(LivingEntity living) {
        if (!CHICKEN_ENABLED) return living.getPersistentData();
        PpChickenDuck duck = (PpChickenDuck) living;
        byte s = duck.bons$persistentpeekCoo49ChickenClass();
        if (s == FORGE) {
            CompoundTag stashed = duck.bons$persistentpeekCoo49ChickenData();
            // EMPTY is shared by every entity, so callers must never write into it.
            return stashed != null ? stashed : EMPTY;
        }
        if (s == 0) duck.bons$persistentpeekCoo49ChickenSetClass(s = classState(living));
        if (s == FORGE) {
            CompoundTag stashed = duck.bons$persistentpeekCoo49ChickenData();
            return stashed != null ? stashed : EMPTY;
        }
        // OWN classes always take the real call.
        return living.getPersistentData();
    }

    /** Like {@link #chicken}, but returns the stashed tag as is, which may be null. */
    public static CompoundTag swell(LivingEntity living) {
        if (!CHICKEN_ENABLED) return living.getPersistentData();
        PpChickenDuck duck = (PpChickenDuck) living;
        byte s = duck.bons$persistentpeekCoo49ChickenClass();
        // May return null, which has() accepts.
        if (s == FORGE) return duck.bons$persistentpeekCoo49ChickenData();
        if (s == 0) duck.bons$persistentpeekCoo49ChickenSetClass(s = classState(living));
        return s == FORGE ? duck.bons$persistentpeekCoo49ChickenData() : living.getPersistentData();
    }

    public static boolean has(CompoundTag data, String key) {
        // Null-safe, so it takes swell's result directly.
        return data != null && data.m_128441_(key);
    }
}
