package bons.furious.patch.projectile_gates;

import bons.furious.mixin.projectile_gates.AbstractClientPlayerInfoAccessor;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.level.Level;

/**
 * Skips KnightLib's per-frame bone-hitbox pick loop while the entity class count layer reports that
 * the client level holds no dev.xylonity.knightlib.api.entity.hitbox.BoneHitboxHolder.
 */
public final class BoneHitboxPickGate {
    public static volatile boolean enabled = ProjectileGates.flag("knightlibBoneHitboxGate");

    /** Verify-and-log mode: run the loop as well and count the cases the index gets wrong. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.knightlibBoneHitboxGate.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Number of times the loop was handed an empty candidate list. */
    public static long skipped;

    private static volatile boolean announced;

    private BoneHitboxPickGate() {}

    /**
     * The candidates the pick loop is to walk: an empty list while the level is known to hold no
     * bone-hitbox entity, otherwise the given ones unchanged.
     */
    public static Iterable candidates(Level level, Iterable players) {
        // Each failed condition hands back the players untouched, so the pick loop runs as if
        // there were no gate. A negative HOLDER_INDEX makes none() false and keeps the gate off.
        if (!enabled || level == null || !ProjectileGates.none(level, ProjectileGates.HOLDER_INDEX) || !playersHaveInfo(level)) {
            return players;
        }
        if (!announced) {
            announced = true;
            ProjectileGates.LOGGER.info("Bons and Furious: knightlib_bone_hitbox_gate: KnightLib's per-frame bone-hitbox pick loop is skipped while the client level holds no bone-hitbox entity"
                    + (SHADOW ? " (SHADOW MODE: the loop runs every frame and is compared)" : ""));
        }

        // Shadow mode still returns the real candidates and only checks whether the layer's answer
        // held.
        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            for (Object player : players) {
                if (isHolder(player)) {
                    // The counter keeps counting, but only the first 20 mismatches are logged. The
                    // break stops at the first holder, so a frame counts at most one mismatch.
                    if (SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                        ProjectileGates.LOGGER.warn("Bons and Furious: knightlib_bone_hitbox_gate SHADOW MISMATCH {}: the layer says {} holds no bone-hitbox entity, the loop would see {}", SHADOW_MISMATCHES.get(), level, player);
                    }
                    break;
                }
            }
            return players;
        }

        // Plain field, so the count is approximate when several threads touch it.
        skipped++;
        return Collections.emptyList();
    }

    /** True only when every player in the level already has its player info entry. */
    static boolean playersHaveInfo(Level level) {
        List<?> players = level.m_6907_();
        int size = players.size();
        for (int i = 0; i < size; i++) {
            if (!(players.get(i) instanceof AbstractClientPlayerInfoAccessor player) || player.bons$playerInfo() == null) {
                return false;
            }
        }
        return true;
    }

    /**
     * Cached per class, so the walk over superclasses and their interfaces runs once per entity
     * class.
     */
    private static final ClassValue<Boolean> HOLDER_CLASS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                if (implementsHolder(current)) {
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Matched by name, so this code holds no reference to the KnightLib type. It recurses into
     * superinterfaces.
     */
    private static boolean implementsHolder(Class<?> type) {
        if (type.getName().equals(ProjectileGates.HOLDER)) {
            return true;
        }
        for (Class<?> iface : type.getInterfaces()) {
            if (implementsHolder(iface)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The entity must not be null.
     */
    static boolean isHolder(Object entity) {
        return HOLDER_CLASS.get(entity.getClass());
    }
}
