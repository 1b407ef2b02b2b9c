package bons.furious.patch.mahoutsukai_coo49;

import bons.furious.mixin.mahoutsukai_coo49.MahouGetterAdapterAccessor;
import bons.furious.mixin.mahoutsukai_coo49.MahouLevelEntitiesInvoker;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.entity.EntityLookup;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.entity.LevelEntityGetterAdapter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.spongepowered.asm.mixin.transformer.meta.MixinMerged;

/**
 * Keeps Mahou Tsukai's per-frame client entity set and builds it again only
 * when the client's entity list or an entity id has changed.
 *
 * <p>Stands aside for good when another mod's mixin changes the vanilla entity
 * lookup or its getter.</p>
 */
public final class MahouEntitySets {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Key naming this patch in the log. */
    public static final String KEY = "mahoutsukai_all_entities_memo";

    /** Master off switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.mahoutsukaiAllEntitiesMemo", "true"));

    /**
     * Shadow switch: always build the set as shipped and compare it with the
     * kept one, counting every disagreement. Enabled with
     * <pre>bons_and_furious.mahoutsukaiAllEntitiesMemo.shadow=true</pre>
     */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.mahoutsukaiAllEntitiesMemo.shadow");

    /** Shadow compares done. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow compares that disagreed. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /**
     * Entity-id changes seen so far. A kept set is dropped when this counter
     * has moved since it was built.
     */
    static final AtomicInteger ID_CHANGES = new AtomicInteger();

    /** Sets handed back from a kept build. */
    public static long reused;

    /** Builds delegated to the shipped code. */
    public static long built;

    /** 0 unchecked, 1 lookup and getter as shipped, 2 changed by another mod's mixin. */
    private static volatile int clean;
    private static volatile boolean announced;
    private static volatile boolean oddSeen;

    private MahouEntitySets() {}

    /** An entity changed the id it is addressed by. */
    public static void idChanged() {
        ID_CHANGES.incrementAndGet();
    }

    /**
     * An entity was just constructed; logs once when its class has its own
     * hashCode or equals.
     */
    public static void constructed(final Entity e) {
        // oddSeen is tested first, so after the first hit no class is looked up again. One message
        // is logged per run, not one per class.
        if (!oddSeen && !PLAIN.get(e.getClass())) {
            oddSeen = true;
            LOGGER.info("Bons and Furious: {}: {} has its own hashCode or equals; "
                    + "client entity lists that receive one keep no entity set from "
                    + "then on", KEY, e.getClass().getName());
        }
    }

    /** Whether an entity class with its own hashCode or equals was seen this run. */
    public static boolean oddSeen() {
        return oddSeen;
    }

    /**
     * Serves the renderer's set for this frame: the kept {@code HashSet} when
     * the list and the entity ids are unchanged since it was built, otherwise a
     * new build as shipped, which is then kept.
     */
    public static HashSet<Entity> allEntities(final ClientLevel level,
                                              final Operation<HashSet<Entity>> mainline) {
        // When switched off or given no level, every frame is built as shipped and nothing is
        // kept.
        if (!enabled || level == null) return mainline.call(level);
        final EntityLookup<Entity> lookup = lookupOf(level);
        // A null here means the lookup or its getter is not the exact vanilla class, or another
        // mod's mixin changed one of them. Every frame is then built as shipped.
        if (lookup == null) return mainline.call(level);

        // The cast holds only if EntityLookup implements MahouEntityLookupDuck.
        final MahouEntityLookupDuck box = (MahouEntityLookupDuck) lookup;
        // The version and the id counter are read before the build. If the list changes during the
        // build, the kept stamp is already older than the lookup, so the next frame builds again.
        final int version = box.bons$mahoutsukaiCoo49Version();
        final int ids = ID_CHANGES.get();
        final HashSet<Entity> kept = box.bons$mahoutsukaiCoo49KeptSet();
        final boolean odd = box.bons$mahoutsukaiCoo49Odd();
        // All four must hold. For example, a set built at version 7 with id counter 3 is reused
        // until either number moves or the lookup has taken an odd entity.
        final boolean fresh = !odd && kept != null
                && box.bons$mahoutsukaiCoo49KeptVersion() == version
                && box.bons$mahoutsukaiCoo49KeptIds() == ids;

        // In shadow mode a fresh kept set is never served. The new build is returned instead.
        if (fresh && !SHADOW) {
            reused++;
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (Mahou Tsukai's per-frame "
                        + "entity set is built again only when the client's entity "
                        + "list changes)", KEY);
            }
            // The same instance is handed out on every reuse, so whatever a caller does to it is
            // seen by later frames until the next build.
            return kept;
        }

        final HashSet<Entity> made = mainline.call(level);
        built++;
        // The compare runs only when the kept set would have been served.
        if (SHADOW && fresh) compare(kept, made, level);
        // a lookup that received an odd entity keeps no set
        box.bons$mahoutsukaiCoo49Keep(odd ? null : made, version, ids);
        return made;
    }

    /**
     * Whether this exact class leaves hashCode and equals as {@code Entity}
     * declares them.
     */
    static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(final Class<?> type) {
            try {
                // getMethod returns the most specific public declaration, so an override in any
                // subclass makes the declaring class differ from Entity.
                return type.getMethod("hashCode").getDeclaringClass() == Entity.class
                        && type.getMethod("equals", Object.class).getDeclaringClass() == Entity.class;
            } catch (final Throwable t) {
                // A class whose methods cannot be inspected counts as not plain.
                return false;
            }
        }
    };

    /** Whether the given object is non-null and its class keeps Entity's hashCode and equals. */
    public static boolean plain(final Object entity) {
        return entity != null && PLAIN.get(entity.getClass());
    }

    private static void compare(final HashSet<Entity> kept, final HashSet<Entity> made,
                                final ClientLevel level) {
        SHADOW_CHECKS.incrementAndGet();
        // A missing build or a size difference is a mismatch without walking either set.
        boolean same = made != null && kept.size() == made.size();
        if (same) {
            // Same size and both iterations yield the same entities in the same order.
            final Iterator<Entity> keptEntities = kept.iterator();
            final Iterator<Entity> madeEntities = made.iterator();
            while (keptEntities.hasNext() && madeEntities.hasNext()) {
                // Entities are compared by identity and position. The same members in a different
                // iteration order count as a mismatch.
                if (keptEntities.next() != madeEntities.next()) {
                    same = false;
                    break;
                }
            }
            same = same && !keptEntities.hasNext() && !madeEntities.hasNext();
        }
        if (!same) {
            final long n = SHADOW_MISMATCHES.incrementAndGet();
            // Only the first 20 mismatches are logged. The counter keeps counting.
            if (n <= 20) LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: "
                            + "the kept set of {} ({} entities) differs from a new "
                            + "build ({} entities)",
                    KEY, n, level, kept.size(), made == null ? -1 : made.size());
        }
    }

    /**
     * The client's entity lookup, but only when both it and its getter are the
     * exact vanilla classes and no other mod's mixin was merged into them.
     */
    static EntityLookup<Entity> lookupOf(final ClientLevel level) {
        final LevelEntityGetter<Entity> getter =
                ((MahouLevelEntitiesInvoker) level).bons$mahoutsukaiCoo49Entities();
        // A subclass of the vanilla adapter is refused as well.
        if (getter == null || getter.getClass() != LevelEntityGetterAdapter.class) return null;
        @SuppressWarnings("unchecked") final EntityLookup<Entity> lookup = (EntityLookup<Entity>)
                ((MahouGetterAdapterAccessor) getter).bons$mahoutsukaiCoo49Lookup();
        if (lookup == null || lookup.getClass() != EntityLookup.class) return null;
        // checked once, then remembered
        int c = clean;
        if (c == 0) {
            final boolean ok = shipped(LevelEntityGetterAdapter.class)
                    && shipped(EntityLookup.class);
            // The answer holds for the rest of the run. Once it is 2, no lookup keeps a set again.
            clean = c = ok ? 1 : 2;
            if (!ok) LOGGER.warn("Bons and Furious: {} stands aside: another mod's mixin "
                            + "changes the vanilla entity lookup or its getter (Mahou Tsukai "
                            + "builds its entity set as shipped)", KEY);
        }
        // The exact-class checks above run on every call, before the remembered verdict.
        return c == 1 ? lookup : null;
    }

    /**
     * Whether no method of the class carries a {@code MixinMerged} annotation
     * naming a mixin outside {@code bons.furious}.
     */
    static boolean shipped(final Class<?> type) {
        try {
            for (final Method m : type.getDeclaredMethods()) {
                final MixinMerged merged = m.getAnnotation(MixinMerged.class);
                // Mixins of this mod are allowed. The trailing dot keeps other packages that
                // merely share the prefix from matching.
                if (merged != null && !merged.mixin().startsWith("bons.furious.")) return false;
            }
            return true;
        } catch (final Throwable t) {
            // A class that cannot be inspected is treated as changed, so the patch stands aside.
            return false;
        }
    }
}
