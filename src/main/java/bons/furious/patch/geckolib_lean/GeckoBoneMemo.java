package bons.furious.patch.geckolib_lean;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;

/**
 * The geckolib_bone_lookup_memo backend: GeckoLib bone lookups by name are
 * answered from a per-model name to GeoBone index.
 *
 * <p>An index is built only when the top-level list and every children list
 * are unexposed {@link CountingBoneList}s and every bone uses GeoBone's own
 * getName/getChildBones. Anything else gets no index, and lookups go to the
 * wrapped stock operation.
 */
public final class GeckoBoneMemo {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * Any value other than "false" (case ignored), including an absent property, enables the memo.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.geckolibBoneLookupMemo", "true"));
    /**
     * geckolib_bone_lookup_memo shadow-verification mode: every get both walks
     * stock (the wrapped operation still runs) and compares identities,
     * counting mismatches - the first 20 are logged with both identities.
     * The stock answer is returned.
     */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.geckolibBoneLookupMemo.shadow");
    /**
     * Both counters only move while SHADOW is on.
     */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private GeckoBoneMemo() {}

    /** Bumped by every mutation of a {@link CountingBoneList}. */
    public static final AtomicLong VERSION = new AtomicLong();

    /**
     * Roots are depth 0, so up to 257 levels are indexed. Deeper trees get no index, which also
     * bounds the recursion.
     */
    private static final int MAX_DEPTH = 256;
    /**
     * Not synchronized. A race can only log the announcement twice.
     */
    private static boolean announced;

    /** A model's index (null when none could be built) and the version it was built for. */
    public record Memo(long version, Map<String, GeoBone> bones) {}

    /**
     * Cached per class. A subclass that overrides either method may report names or children that
     * differ from the stored lists, so it gets no index. A lookup failure also counts as not
     * plain.
     */
    private static final ClassValue<Boolean> PLAIN = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(final Class<?> type) {
            try {
                return type.getMethod("getName").getDeclaringClass() == GeoBone.class
                        && type.getMethod("getChildBones").getDeclaringClass() == GeoBone.class;
            } catch (final Throwable ignored) {
                return false;
            }
        }
    };

    /**
     * Only lists created here can be indexed.
     */
    public static ObjectArrayList<GeoBone> newList() {
        return new CountingBoneList<>();
    }

    /**
     * memo.version is not compared here, so the memo must already match the current version.
     */
    public static Optional<GeoBone> getBone(final BakedGeoModel model, final Memo memo, final String name, final Operation<Optional<GeoBone>> stock) {
        // No index: answer stock.
        final Map<String, GeoBone> bones = memo.bones();
        if (bones == null) {
            return stock.call(name);
        }

        // visit rejects null names, so a null name is never in the index and yields empty.
        final GeoBone memoized = name == null ? null : bones.get(name);
        if (SHADOW) {
            final Optional<GeoBone> real = stock.call(name);
            SHADOW_CHECKS.incrementAndGet();
            // Identity comparison: an equal but distinct bone still counts as a mismatch.
            if (real.orElse(null) != memoized) {
                final long mismatches = SHADOW_MISMATCHES.incrementAndGet();
                if (mismatches <= 20) {
                    LOGGER.warn("Bons and Furious: geckolib_bone_lookup_memo shadow mismatch #{}: '{}' memo {} stock {}", mismatches, name, memoized, real.orElse(null));
                }
            }
            // Shadow mode always answers stock, so a mismatch never changes behaviour.
            return real;
        }

        return memoized == null ? Optional.empty() : Optional.of(memoized);
    }

    public static Memo build(final BakedGeoModel model, final long version) {
        // A refused model still records the version, so the memo holds "no index" for that
        // version.
        if (!(model.topLevelBones() instanceof final CountingBoneList<GeoBone> list) || list.exposed()) {
            return new Memo(version, null);
        }

        // putIfAbsent, first tree-order match wins.
        final HashMap<String, GeoBone> bones = new HashMap<>();
        // Identity-keyed, so distinct bones that compare equal do not collide.
        final IdentityHashMap<Object, Boolean> path = new IdentityHashMap<>();
        final int rootCount = list.size();
        for (int i = 0; i < rootCount; i++) {
            // A null or non-GeoBone root, or any failed subtree, discards the whole partial map.
            if (!((Object) list.get(i) instanceof final GeoBone top) || !visit(top, bones, path, 0)) {
                return new Memo(version, null);
            }
        }

        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: geckolib_bone_lookup_memo applies (GeckoLib bone lookups by name are answered from a per-model index){}", SHADOW ? " - shadow verification on" : "");
        }
        return new Memo(version, bones);
    }

    private static boolean visit(final GeoBone bone, final HashMap<String, GeoBone> bones, final IdentityHashMap<Object, Boolean> path, final int depth) {
        if (depth > MAX_DEPTH || !PLAIN.get(bone.getClass())) {
            return false;
        }

        final String name = bone.getName();
        if (name == null) {
            return false;
        }
        // Recorded before the children check; a later failure discards the map anyway.
        bones.putIfAbsent(name, bone);

        // Children must also be an unexposed counting list.
        if (!(bone.getChildBones() instanceof final CountingBoneList<GeoBone> children) || children.exposed()) {
            return false;
        }

        // Cycle guard: a bone already on the current path means a cycle.
        if (path.put(bone, Boolean.TRUE) != null) {
            return false;
        }
        final int count = children.size();
        for (int i = 0; i < count; i++) {
            if (!((Object) children.get(i) instanceof final GeoBone child) || !visit(child, bones, path, depth + 1)) {
                return false;
            }
        }

        // Skipped on failure paths, which is harmless because the build is abandoned.
        path.remove(bone);
        return true;
    }

    public static long version() {
        return VERSION.get();
    }
}
