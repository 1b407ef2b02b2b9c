package bons.furious.patch.terrablender_layers;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.MapMaker;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.SurfaceRules;

import org.slf4j.Logger;

import terrablender.worldgen.surface.NamespacedSurfaceRuleSource;

/**
 * Flattening of stacked TerraBlender surface rules.
 *
 * <p>TerraBlender stacks surface rules as a chain of
 * {@link NamespacedSurfaceRuleSource}s, {@code Namespaced(Namespaced(... (base)))},
 * the outermost evaluated first. An entry of an inner layer whose key already
 * has an equal pure source in an outer layer is dropped, and layers left empty
 * are not evaluated.
 *
 * <p>{@code dedupe} applies this to the rule used for generation; {@code save}
 * replaces the decoded rule by its flattened form.
 *
 * <p>Where purity cannot be established, nothing is dropped and a chain is
 * left as it is.
 */
public final class StackedLayers extends SurfaceRules {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Off switch for flattening at apply time. */
    public static volatile boolean dedupeEnabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.stackedLayerDedupe", "true"));

    /** Off switch for flattening for save. */
    public static volatile boolean saveEnabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.stackedLayerSave", "true"));

    /** Runs the unflattened rule beside the flattened one and compares. Costs what it is there to measure. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.stackedLayerDedupe.shadow");

    /** Shadow compares made. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow compares that differed. Must stay zero. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Chains that were flattened at apply time. */
    public static final AtomicLong FLATTENED_APPLY = new AtomicLong();

    /** Chains that were flattened for save. */
    public static final AtomicLong FLATTENED_SAVE = new AtomicLong();

    /** Namespace entries not evaluated because an outer layer had an equal one. */
    public static final AtomicLong DROPPED_ENTRIES = new AtomicLong();

    /** Layers not evaluated wholesale because none of their entries were left. */
    public static final AtomicLong DROPPED_LAYERS = new AtomicLong();

    /** A chain this deep is not a chain. Bounds both the walk and the memory. */
    static final int MAX_LAYERS = 4096;

    /** {@code key -> flattened base}, holding the key weakly. */
    private static final ConcurrentMap<Object, SurfaceRules.RuleSource> BASES =
            new MapMaker().weakKeys().makeMap();

    /**
     * {@code LazyNamespaceRules#deferrable}, or {@code null} where it cannot be
     * reached -- in which case no source counts as pure and nothing is dropped.
     */
    private static final MethodHandle DEFERRABLE = deferrableHandle();

    private static volatile boolean announcedApply;
    private static volatile boolean announcedSave;

    private static MethodHandle deferrableHandle() {
        try {
            // Loaded without initialising it here, through this class's own loader.
            Class<?> lazy = Class.forName(
                    "bons.furious.patch.terrablender.LazyNamespaceRules", false, StackedLayers.class.getClassLoader());
            return MethodHandles.publicLookup().findStatic(lazy, "deferrable",
                    MethodType.methodType(boolean.class, SurfaceRules.RuleSource.class));
        } catch (ReflectiveOperationException | LinkageError e) {
            LOGGER.warn("Bons and Furious: terrablender_stacked_layer_dedupe / _save cannot reach the surface-rule purity"
                    + " check ({}); stacked layers are left as they are", e.toString());
            return null;
        }
    }

    /**
     * Whether evaluating a source for one column can influence nothing but the
     * block returned for it. See {@code LazyNamespaceRules#deferrable}.
     */
    static boolean pure(SurfaceRules.RuleSource source) {
        if (DEFERRABLE == null) {
            return false;
        }
        try {
            return (boolean) DEFERRABLE.invokeExact(source);
        } catch (Throwable e) {
            return false;
        }
    }

    private StackedLayers() {
    }

    /**
     * The flattened base of {@code key}, computed once per key, or
     * {@code source} itself where flattening is off or either is not a
     * namespaced source.
     */
    public static SurfaceRules.RuleSource baseFor(Object key, SurfaceRules.RuleSource source) {
        // Key and source may be different objects; both must be namespaced for a lookup.
        if (!dedupeEnabled || !(source instanceof NamespacedSurfaceRuleSource)
                || !(key instanceof NamespacedSurfaceRuleSource namespaced)) {
            return source;
        }
        SurfaceRules.RuleSource base = BASES.get(namespaced);
        if (base == null) {
            Flat flat = flatten(namespaced);
            // When two threads flatten the same key at once, the first stored base wins and both
            // return that one object; the other result is thrown away.
            SurfaceRules.RuleSource won = BASES.putIfAbsent(namespaced, flat.base);
            base = won != null ? won : flat.base;
            // Announced only once, and only when flattening actually produced a different base.
            if (won == null && flat.base != source && !announcedApply) {
                announcedApply = true;
                LOGGER.info("Bons and Furious: terrablender_stacked_layer_dedupe applies: a TerraBlender surface rule had {}"
                        + " stacked layers; {} namespace entries equal to an outer layer's are skipped, {} layers evaluated{}",
                        flat.layers + 1, flat.dropped, flat.left + 1,
                        (SHADOW ? " - shadow verification on" : ""));
            }
        }
        // Counted per call that gets a flattened base, not per key.
        if (base != source) {
            FLATTENED_APPLY.incrementAndGet();
        }
        return base;
    }

    /** The rule to keep in place of a decoded one: flattened where anything could be dropped. */
    public static SurfaceRules.RuleSource forSave(SurfaceRules.RuleSource source) {
        if (!saveEnabled || !(source instanceof NamespacedSurfaceRuleSource namespaced)
                || !(namespaced.base() instanceof NamespacedSurfaceRuleSource)) {
            return source;
        }
        Flat flat = flatten(namespaced);
        // An identity check: flatten returns the source's own base object when nothing was
        // dropped.
        if (flat.base == namespaced.base()) {
            // Nothing was dropped.
            return source;
        }
        // The outermost layer's entries stay whole; only what lies beneath it is replaced.
        SurfaceRules.RuleSource flattened = new NamespacedSurfaceRuleSource(flat.base, namespaced.sources());
        // Registered so a later baseFor with this rule as key returns its base without walking the
        // chain again.
        BASES.put(flattened, flat.base);
        FLATTENED_SAVE.incrementAndGet();
        if (!announcedSave) {
            announcedSave = true;
            LOGGER.info("Bons and Furious: terrablender_stacked_layer_save: a TerraBlender surface rule decoded with {} "
                    + "stacked layers is kept with {} ({} namespace entries equal to an outer layer's dropped); it is "
                    + "what generates and what is saved", flat.layers + 1, flat.left + 1, flat.dropped);
        }
        return flattened;
    }

    /**
     * A chain flattened against its namespaces.
     *
     * @param base    the flattened base; the source's own base where nothing was dropped
     * @param layers  stacked layers found beneath the outermost
     * @param left    layers beneath the outermost still evaluated
     * @param dropped namespace entries not evaluated
     */
    public record Flat(SurfaceRules.RuleSource base, int layers, int left, int dropped) {
    }

    /**
     * Walks the layers beneath the outermost, outermost first. From each layer
     * an entry is dropped when an outer layer holds a source for the same key
     * that is the same object, or pure and equal to it, either by
     * {@code equals} or by encoded form. The chain is then rebuilt from the
     * inside, skipping layers left empty and reusing layers left unchanged.
     */
    public static Flat flatten(NamespacedSurfaceRuleSource source) {
        List<NamespacedSurfaceRuleSource> layers = new ArrayList<>();
        SurfaceRules.RuleSource base = source.base();
        // The walk stops at MAX_LAYERS; if the base is still namespaced, the chain is deeper than
        // that.
        while (base instanceof NamespacedSurfaceRuleSource under && layers.size() < MAX_LAYERS) {
            layers.add(under);
            base = under.base();
        }
        if (base instanceof NamespacedSurfaceRuleSource) {
            // Deeper than MAX_LAYERS: left as it is.
            return new Flat(source.base(), layers.size(), layers.size(), 0);
        }

        // Sources seen so far per key, outermost first.
        Map<String, List<SurfaceRules.RuleSource>> earlier = new HashMap<>();
        addAll(earlier, source.sources());

        IdentityHashMap<Object, Optional<Tag>> encodings = new IdentityHashMap<>();
        List<Map<String, SurfaceRules.RuleSource>> kept = new ArrayList<>(layers.size());
        int dropped = 0;
        boolean any = false;
        for (NamespacedSurfaceRuleSource layer : layers) {
            Map<String, SurfaceRules.RuleSource> keep = new LinkedHashMap<>();
            for (var entry : layer.sources().entrySet()) {
                SurfaceRules.RuleSource rule = entry.getValue();
                // A null rule is never dropped.
                if (rule != null && hasEqual(earlier.get(entry.getKey()), rule, encodings)) {
                    dropped++;
                } else {
                    keep.put(entry.getKey(), rule);
                }
            }
            // A layer that was empty to begin with also counts as a change, since the rebuild
            // skips it.
            if (keep.size() != layer.sources().size() || keep.isEmpty()) {
                any = true;
            }
            // Added only after the layer is checked, so its entries are compared with outer layers
            // only, never with one another.
            addAll(earlier, layer.sources());
            kept.add(keep);
        }
        if (!any) {
            // Nothing to drop: the chain is kept as it is.
            return new Flat(source.base(), layers.size(), layers.size(), 0);
        }

        // Rebuilt from the inside; layers left empty are skipped.
        SurfaceRules.RuleSource composed = base;
        int left = 0;
        // Innermost first, so each rebuilt layer wraps the already rebuilt chain beneath it.
        for (int i = kept.size() - 1; i >= 0; i--) {
            Map<String, SurfaceRules.RuleSource> sources = kept.get(i);
            if (sources.isEmpty()) {
                continue;
            }
            NamespacedSurfaceRuleSource layer = layers.get(i);
            // A layer is reused only when it lost no entry and the chain beneath it is the very
            // object it wrapped; otherwise a new layer is built over the kept entries in their
            // original order.
            composed = sources.size() == layer.sources().size() && composed == layer.base()
                    ? layer
                    : new NamespacedSurfaceRuleSource(composed, ImmutableMap.copyOf(sources));
            left++;
        }
        DROPPED_ENTRIES.addAndGet(dropped);
        // With 5 layers beneath the outermost and 2 still evaluated, 3 layers are counted as
        // dropped.
        DROPPED_LAYERS.addAndGet(layers.size() - left);
        return new Flat(composed, layers.size(), left, dropped);
    }

    private static void addAll(Map<String, List<SurfaceRules.RuleSource>> into, Map<String, SurfaceRules.RuleSource> sources) {
        for (var entry : sources.entrySet()) {
            into.computeIfAbsent(entry.getKey(), k -> new ArrayList<>(2)).add(entry.getValue());
        }
    }

    private static boolean hasEqual(List<SurfaceRules.RuleSource> earlier, SurfaceRules.RuleSource rule,
                                    Map<Object, Optional<Tag>> encodings) {
        // An impure rule is kept even when an outer layer holds the same object.
        if (earlier == null || !pure(rule)) {
            return false;
        }
        // null means not yet encoded; an empty Optional means encoding failed.
        Optional<Tag> encoded = null;
        for (SurfaceRules.RuleSource other : earlier) {
            if (other == rule) {
                return true;
            }
            if (other == null || !pure(other)) {
                continue;
            }
            if (other.equals(rule)) {
                return true;
            }
            if (encoded == null) {
                encoded = encode(rule, encodings);
            }
            // A failed encoding never matches, not even another failed one.
            if (encoded.isPresent() && encoded.equals(encode(other, encodings))) {
                return true;
            }
        }
        return false;
    }

    private static Optional<Tag> encode(SurfaceRules.RuleSource rule, Map<Object, Optional<Tag>> encodings) {
        // Cached by identity for the whole walk, so each source is encoded at most once per
        // flatten.
        return encodings.computeIfAbsent(rule,
                r -> {
                    try {
                        return SurfaceRules.RuleSource.f_189682_.encodeStart(NbtOps.f_128958_,
                                (SurfaceRules.RuleSource) r).result();
                    } catch (Throwable e) {
                        return Optional.<Tag>empty();
                    }
                });
    }

    /** Builds the verifying rule that evaluates both {@code late} and {@code early}. */
    public static Object shadow(Object late, Object early) {
        return new Shadowed((SurfaceRules.SurfaceRule) late, (SurfaceRules.SurfaceRule) early);
    }

    /**
     * Evaluates both rules, counts the compare, logs the first mismatches and
     * returns the late rule's answer.
     */
    static final class Shadowed implements SurfaceRules.SurfaceRule {

        final SurfaceRules.SurfaceRule late;
        final SurfaceRules.SurfaceRule early;

        Shadowed(SurfaceRules.SurfaceRule late, SurfaceRules.SurfaceRule early) {
            this.late = late;
            this.early = early;
        }

        @Override
        public BlockState m_183550_(int x, int y, int z) {
            // Both rules run on every call, so a shadowed column costs two evaluations.
            BlockState fromLate = late.m_183550_(x, y, z);
            BlockState fromEarly = early.m_183550_(x, y, z);
            SHADOW_CHECKS.incrementAndGet();
            // Every mismatch is counted; only the first 20 are logged.
            if (fromLate != fromEarly && SHADOW_MISMATCHES.incrementAndGet() <= 20) {
                LOGGER.warn("Bons and Furious: terrablender_stacked_layer_dedupe shadow mismatch at {},{},{}: {} vs {}",
                        x, y, z, fromLate, fromEarly);
            }
            return fromLate;
        }
    }
}
