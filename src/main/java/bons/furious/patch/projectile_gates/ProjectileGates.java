/*
 * Decides, per projectile hit test, whether Immersive Aircraft's vehicle search can be skipped, by
 * asking an entity class count layer, bound reflectively, whether the level holds no entity of the
 * vehicle class. The static block binds the layer's none and trackedIndex methods once, and none()
 * with the index fields is shared with the bone-hitbox gate. skipVehicleTrace runs cheap checks
 * first (flag, nulls, profiler, box bounds), then the layer, and returns true only when all agree;
 * shadow mode runs the real search instead and logs disagreements.
 */
package bons.furious.patch.projectile_gates;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.util.profiling.InactiveProfiler;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Gates that skip Immersive Aircraft's vehicle search and KnightLib's bone-hitbox pick while the
 * entity class count layer reports that a level holds none of the classes they look for. Both
 * fall back to the unchanged search whenever the layer is missing or does not track the class.
 */
public final class ProjectileGates {
    public static volatile boolean vehicleTrace = flag("immersiveaircraftVehicleTraceGate");

    /** Verify-and-log mode: run the vehicle search as well and count the cases the layer gets wrong. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.immersiveaircraftVehicleTraceGate.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Number of vehicle searches skipped. */
    public static long skipped;

    static final String VEHICLE = "immersive_aircraft.entity.VehicleEntity";
    static final String HOLDER = "dev.xylonity.knightlib.api.entity.hitbox.BoneHitboxHolder";

    static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static final String LAYER = "bons.furious.patch.crittersandcompanions_c2.EntityClassCounts";
    private static final MethodHandle NONE;
    /** -1 when the layer is unreachable or does not track that class: the layer then never answers for it. */
    static final int VEHICLE_INDEX;
    static final int HOLDER_INDEX;

    static {
        // Locals collect the results so each static final field below is assigned exactly once,
        // whichever path the try takes.
        MethodHandle none = null;
        int vehicleIdx = -1;
        int holderIdx = -1;
        try {
            // Passing false loads the layer class by name without running its static initializer
            // here; a missing class throws and lands in the catch.
            Class<?> layer = Class.forName(LAYER, false, ProjectileGates.class.getClassLoader());
            MethodHandles.Lookup lk = MethodHandles.lookup();
            none = lk.findStatic(layer, "none", MethodType.methodType(boolean.class, Level.class, int.class));
            MethodHandle trackedIndex = lk.findStatic(layer, "trackedIndex", MethodType.methodType(int.class, String.class));
            vehicleIdx = (int) trackedIndex.invokeExact(VEHICLE);
            holderIdx = (int) trackedIndex.invokeExact(HOLDER);
        } catch (Throwable t) {
            none = null;
            LOGGER.warn("Bons and Furious: immersiveaircraft_vehicle_trace_gate and knightlib_bone_hitbox_gate cannot reach vanilla_entity_class_count_layer ({}); Immersive Aircraft's and KnightLib's searches run unchanged", t.toString());
        }

        NONE = none;
        VEHICLE_INDEX = vehicleIdx;
        HOLDER_INDEX = holderIdx;

        // Reached when the layer is bound but answers -1 for a class; with vehicleIdx -1 and
        // holderIdx 3 the message names only the vehicle class and the joiner is empty.
        if (NONE != null && (vehicleIdx < 0 || holderIdx < 0)) {
            LOGGER.warn("Bons and Furious: vanilla_entity_class_count_layer does not track {}{}{}; the gate(s) concerned stay off",
                    vehicleIdx < 0 ? VEHICLE : "",
                    vehicleIdx < 0 && holderIdx < 0 ? " and " : "",
                    holderIdx < 0 ? HOLDER : "");
        }
    }

    private static volatile boolean announced;

    private ProjectileGates() {}

    /**
     * A missing property counts as "true"; only "false" in any letter case turns a gate off, so
     * "FALSE" disables while "no" or "0" leave it on.
     */
    static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    /** False where the layer is absent, fails, or is asked about a class it does not track. */
    static boolean none(Level level, int index) {
        if (NONE == null || index < 0) {
            return false;
        }
        try {
            // invokeExact needs the call site to match (Level, int)boolean exactly, hence the
            // boolean cast; a throw from the layer keeps the search running.
            return (boolean) NONE.invokeExact(level, index);
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static boolean skipVehicleTrace(Level level, AABB box) {
        // The skip also requires m_46473_ to return the very InactiveProfiler.f_18554_ object,
        // compared by reference; any other profiler keeps the search.
        if (!vehicleTrace || level == null || box == null || level.m_46473_() != InactiveProfiler.f_18554_) {
            return false;
        }
        double minX = box.f_82288_ - INFLATE;
        double minY = box.f_82289_ - INFLATE;
        double minZ = box.f_82290_ - INFLATE;
        double maxX = box.f_82291_ + INFLATE;
        double maxY = box.f_82292_ + INFLATE;
        double maxZ = box.f_82293_ + INFLATE;

        // Written as a negated conjunction so that NaN coordinates also fall through to the search.
        if (!(Math.abs(minX) <= COORD_LIMIT && Math.abs(maxX) <= COORD_LIMIT
                && Math.abs(minY) <= COORD_LIMIT && Math.abs(maxY) <= COORD_LIMIT
                && Math.abs(minZ) <= COORD_LIMIT && Math.abs(maxZ) <= COORD_LIMIT
                && maxX - minX <= WIDTH_LIMIT && maxY - minY <= WIDTH_LIMIT && maxZ - minZ <= WIDTH_LIMIT)) {
            // Bounds are checked after growing the box by INFLATE on each side: x 0 to 10 becomes
            // -16 to 26, width 42; an original width above 992, or any grown coordinate beyond
            // 3.0E7, falls through here.
            return false;
        }
        // An untracked class or absent layer yields false here, so the search runs.
        if (!none(level, VEHICLE_INDEX)) {
            return false;
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: immersiveaircraft_vehicle_trace_gate: Immersive Aircraft's vehicle search after each projectile hit test is skipped while the level holds no vehicle{}",
                    SHADOW ? " (SHADOW MODE: the search runs every time and is compared)" : "");
        }

        if (SHADOW) {
            SHADOW_CHECKS.incrementAndGet();
            // Performs the search filtered by isVehicle; only the first 20 mismatches are logged
            // though the counter keeps growing, and returning false lets the real search proceed.
            List<Entity> vehicles = level.m_6249_(null, box.m_82400_(INFLATE), ProjectileGates::isVehicle);
            if (!vehicles.isEmpty() && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: immersiveaircraft_vehicle_trace_gate SHADOW MISMATCH {}: the layer says {} holds no vehicle, the search found {}", SHADOW_MISMATCHES.get(), level, vehicles.get(0));
            }
            return false;
        }

        skipped++;
        return true;
    }

    /**
     * Caches, per entity class, a walk up the superclass chain comparing names to VEHICLE, so no
     * reference to the Immersive Aircraft class is needed; interfaces are not examined.
     */
    private static final ClassValue<Boolean> VEHICLE_CLASS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            for (Class<?> current = type; current != null; current = current.getSuperclass()) {
                if (current.getName().equals(VEHICLE)) {
                    return true;
                }
            }
            return false;
        }
    };

    static boolean isVehicle(Entity entity) {
        return VEHICLE_CLASS.get(entity.getClass());
    }

    private static final double COORD_LIMIT = 3.0E7;
    private static final double WIDTH_LIMIT = 1024.0;

    private static final double INFLATE = 16.0;
}
