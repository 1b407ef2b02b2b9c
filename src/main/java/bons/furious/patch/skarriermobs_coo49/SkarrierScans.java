/*
 * Holds the switch-guarded hooks that stand in for Skarrier Mobs' entity searches and its
 * Resisteel set check. Each switch is read once, at class load, from a system property, and stays
 * on unless the property is "false". narrow and narrowBound hand back either the caller's
 * predicate or a stricter one. resisteelUnused tells the caller when the set handler can be
 * skipped. targetOnly answers a search with just the source mob's attack target. Each path logs
 * its message once, on first use, through announce.
 */
package bons.furious.patch.skarriermobs_coo49;

import bons.furious.mixin.skarriermobs_coo49.EntityBoundDataAccessor;
import bons.furious.mixin.skarriermobs_coo49.EntityResisteelDataAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.List;
import java.util.function.Predicate;

import net.mcreator.skarriermobs.entity.FloreHeadEntity;
import net.mcreator.skarriermobs.init.SkarrierMobsModItems;
import net.mcreator.skarriermobs.init.SkarrierMobsModMobEffects;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skarrier Mobs: narrowed area searches, a lean Resisteel set handler and a
 * target-only proximity search, each behind its own system-property switch.
 */
public final class SkarrierScans {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * These are public and volatile, so they can be reassigned while running, and every call reads
     * the current value.
     */
    public static volatile boolean narrow = flag("skarriermobsRegionScanNarrowing");
    public static volatile boolean narrowAll = flag("skarriermobsRegionScanNarrowingAll");
    public static volatile boolean resisteel = flag("skarriermobsResisteelSetLean");
    public static volatile boolean target = flag("skarriermobsTargetProximityScanLean");
    /**
     * The hooks check these before calling announce, which keeps the synchronized call off later
     * passes; announce checks them again under its lock.
     */
    private static volatile boolean announcedNarrow;
    private static volatile boolean announcedNarrowAll;
    private static volatile boolean announcedResisteel;
    private static volatile boolean announcedTarget;

    /**
     * FLORE_HOST and RAIDER test whether an entity's type belongs to these tags.
     */
    public static final TagKey<EntityType<?>> FLORE_HEAD_HOST = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("skarrier_mobs:flore_head_host"));
    public static final TagKey<EntityType<?>> RAIDERS = TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("minecraft:raiders"));
    public static final Predicate<Entity> PLAYER = e -> e instanceof Player;
    public static final Predicate<Entity> SERVER_PLAYER = e -> e instanceof ServerPlayer;
    public static final Predicate<Entity> MONSTER = e -> e instanceof Monster;
    public static final Predicate<Entity> LIVING = e -> e instanceof LivingEntity;
    public static final Predicate<Entity> FLORE_HEAD = e -> e instanceof FloreHeadEntity;
    public static final Predicate<Entity> FLORE_HOST = e -> e.m_6095_().m_204039_(FLORE_HEAD_HOST);
    public static final Predicate<Entity> RAIDER = e -> e.m_6095_().m_204039_(RAIDERS);

    private SkarrierScans() {
    }

    /**
     * An unset property falls back to "true", so the result is true; "FALSE" gives false; any
     * other text, such as "no", gives true.
     */
    private static boolean flag(String name) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + name, "true"));
    }

    // -- EntityRegionScanNarrowingProcedure --------------------------------------------

    /** Returns the caller's own predicate untouched when off, the narrowed one when on. */
    public static Predicate<?> narrow(Predicate<?> unnarrowed, Predicate<Entity> narrowed) {
        if (!narrow) {
            return unnarrowed;
        }
        if (!announcedNarrow) {
            announce(1);
        }
        return narrowed;
    }

    /**
     * Narrows a search to entities whose bound data stores the source's UUID under
     * {@code key}; returns the caller's predicate when off or without a source.
     */
    public static Predicate<?> narrowBound(Predicate<?> unnarrowed, Entity source, String key) {
        // A null source has no UUID to match, so the caller's predicate is kept.
        if (!narrowAll || source == null) {
            return unnarrowed;
        }
        if (!announcedNarrowAll) {
            announce(4);
        }
        // The UUID string is read once, here, so every later test of the predicate compares
        // against the same value.
        String sourceUuid = source.m_20149_();
        return e -> {
            // An entity with null bound data never matches; otherwise the string stored under key
            // must equal the source's UUID exactly.
            CompoundTag data = ((EntityBoundDataAccessor) e).bons$skarriermobsCoo49BoundData();
            return data != null && data.m_128461_(key).equals(sourceUuid);
        };
    }

    // -- EntityResisteelSetCompletionProcedure -----------------------------------------

    /**
     * True when the entity wears no Resisteel piece, has neither Resisteel effect and
     * keeps no non-zero Resisteel value in its persistent data, so the set handler has
     * nothing to do.
     *
     * @see EntityResisteelDataAccessor#bons$skarriermobsCoo49PersistentData()
     */
    public static boolean resisteelUnused(Entity entity) {
        // Returning false lets the handler run, so it runs when the switch is off and for any
        // entity that is not living.
        if (!resisteel || !(entity instanceof LivingEntity living)) {
            return false;
        }
        // A Resisteel piece in any one of the four armour slots is enough to keep the handler
        // running.
        if (living.m_6844_(EquipmentSlot.HEAD).m_41720_() == SkarrierMobsModItems.RESISTEEL_HELMET.get()
                || living.m_6844_(EquipmentSlot.CHEST).m_41720_() == SkarrierMobsModItems.RESISTEEL_CHESTPLATE.get()
                || living.m_6844_(EquipmentSlot.LEGS).m_41720_() == SkarrierMobsModItems.RESISTEEL_LEGGINGS.get()
                || living.m_6844_(EquipmentSlot.FEET).m_41720_() == SkarrierMobsModItems.RESISTEEL_BOOTS.get()) {
            return false;
        }
        if (living.m_21023_(SkarrierMobsModMobEffects.DEFENCE_BOOST.get())
                || living.m_21023_(SkarrierMobsModMobEffects.RESISTEEL_SLOWNESS_EFFECT.get())) {
            return false;
        }
        // If the persistent data is null, the entity counts as holding no Resisteel values.
        CompoundTag data = ((EntityResisteelDataAccessor) entity).bons$skarriermobsCoo49PersistentData();
        if (data != null) {
            // For example, ResisteelHelmet stored as the double 0.0 passes. Stored as -0.0, its
            // raw bits are not zero, so the handler runs. Stored as a non-double tag, even one
            // holding zero, the handler also runs.
            for (String key : RESISTEEL_KEYS) {
                Tag tag = data.m_128423_(key);
                // Any present key that is not a double of exactly zero leaves the handler to run.
                if (tag != null && (!(tag instanceof DoubleTag d) || Double.doubleToRawLongBits(d.m_7061_()) != 0L)) {
                    return false;
                }
            }
        }
        // The message is logged only on this path, where the handler is actually skipped.
        if (!announcedResisteel) {
            announce(2);
        }
        return true;
    }

    private static final String[] RESISTEEL_KEYS = {
            "ResisteelHelmet", "ResisteelChestplate", "ResisteelLeggings", "ResisteelBoots", "ResisteelSetCompletion"};

    // -- TargetEntityProximityScanProcedure / TargetProximityScanProcedure --------------

    /**
     * Returns the stock search's result when off; when on, tests only the source mob's
     * attack target and returns it alone or nothing.
     */
    public static List<?> targetOnly(LevelAccessor level, Class<?> entityClass, AABB area, Predicate predicate, Operation<List<?>> getEntities, Entity source) {
        // When off, the wrapped stock search runs with the caller's arguments as given.
        if (!target) {
            return getEntities.call(level, entityClass, area, predicate);
        }
        // Only a Level reaches the profiler, where this counts a "getEntities" entry; any other
        // LevelAccessor skips this step.
        if (level instanceof Level profiled) {
            profiled.m_46473_().m_6174_("getEntities");
        }
        // A source that is not a Mob, or a Mob with no target, leads to the empty list.
        LivingEntity victim = source instanceof Mob mob ? mob.m_5448_() : null;
        if (!announcedTarget) {
            announce(3);
        }
        // The target must be present in the searched level, be an instance of the requested class,
        // lie in a chunk section the search visits, overlap the box and pass the caller's
        // predicate. Failing any one of these gives the empty list.
        if (victim != null && !victim.m_213877_() && victim.m_9236_() == level && entityClass.isInstance(victim)
                && inWalkRange(victim, area) && victim.m_20191_().m_82381_(area) && predicate.test(victim)) {
            return List.of(victim);
        }
        return List.of();
    }

    /**
     * Whether the entity's chunk section lies within the sections a search of
     * {@code area} visits (the box widened by 2 on X and Z and by 4 downwards).
     */
    public static boolean inWalkRange(Entity entity, AABB area) {
        // Block coordinates are shifted right by 4 to get section indices. The arithmetic shift
        // rounds negative values down, so block -6 falls in section -1.
        int cx = entity.m_20183_().m_123341_() >> 4;
        int cy = entity.m_20183_().m_123342_() >> 4;
        int cz = entity.m_20183_().m_123343_() >> 4;
        // For example, with minX 10.5 and maxX 20, the X sections run from floor(8.5)>>4 = 0 to
        // floor(22)>>4 = 1. An entity at x 31 (section 1) passes, and one at x 32 (section 2)
        // fails. Y widens only downwards.
        return cx >= Mth.m_14107_(area.f_82288_ - 2.0D) >> 4 && cx <= Mth.m_14107_(area.f_82291_ + 2.0D) >> 4
                && cy >= Mth.m_14107_(area.f_82289_ - 4.0D) >> 4 && cy <= Mth.m_14107_(area.f_82292_) >> 4
                && cz >= Mth.m_14107_(area.f_82290_ - 2.0D) >> 4 && cz <= Mth.m_14107_(area.f_82293_ + 2.0D) >> 4;
    }

    /**
     * The switch is checked again under the lock, so each message is logged once even when threads
     * race. The codes are 1 for narrow, 2 for resisteel, 3 for target and 4 for narrowAll.
     */
    private static synchronized void announce(int which) {
        if (which == 1 && !announcedNarrow) {
            announcedNarrow = true;
            LOGGER.info("Bons and Furious: skarriermobs_region_scan_narrowing: Skarrier Mobs' area searches collect only the entities their loops act on");
        } else if (which == 2 && !announcedResisteel) {
            announcedResisteel = true;
            LOGGER.info("Bons and Furious: skarriermobs_resisteel_set_lean: the Resisteel set handler leaves entities that never wore Resisteel alone");
        } else if (which == 3 && !announcedTarget) {
            announcedTarget = true;
            LOGGER.info("Bons and Furious: skarriermobs_target_proximity_scan_lean: Skarrier Mobs' target-near searches test the target alone");
        } else if (which == 4 && !announcedNarrowAll) {
            announcedNarrowAll = true;
            LOGGER.info("Bons and Furious: skarriermobs_region_scan_narrowing_all: the Carnager's rider and the Endorah body's head searches collect only bound entities");
        }
    }
}
