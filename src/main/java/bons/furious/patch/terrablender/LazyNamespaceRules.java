/*
 * Decides whether a surface rule source is deferrable by walking its object graph breadth-first.
 * Each node must be a TerraBlender namespaced source or a type nested in SurfaceRules. Enums end a
 * branch, records are opened through their accessors, and add queues the Function values found in
 * them, in collections and in map values. Any other node, or a failed reflective read, makes the
 * answer false.
 */
package bons.furious.patch.terrablender;

import java.lang.reflect.Method;
import java.lang.reflect.RecordComponent;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.level.levelgen.SurfaceRules;

import terrablender.worldgen.surface.NamespacedSurfaceRuleSource;

/**
 * Which TerraBlender namespace rules may be left unevaluated: the purity check that
 * {@code StackedLayers} reaches by reflection.
 */
public final class LazyNamespaceRules {
    private LazyNamespaceRules() {
    }

    /**
     * Whether evaluating this source for one column can influence nothing but the block returned. That holds for
     * Minecraft's own rule and condition sources (the types declared in {@link SurfaceRules}) and for TerraBlender's
     * namespaced sources, when every source and condition they hold, in lists and maps too, holds it as well. A
     * source of any other kind may do more, and so does the whole that holds it.
     */
    public static boolean deferrable(SurfaceRules.RuleSource source) {
        IdentityHashMap<Object, Boolean> seen = new IdentityHashMap<>();
        ArrayDeque<Object> open = new ArrayDeque<>();
        open.add(source);
        while (!open.isEmpty()) {
            Object node = open.poll();
            // Shared or cyclic references are visited once, which also keeps the walk finite.
            if (seen.put(node, Boolean.TRUE) != null) continue;
            // An enum constant with a body has its own anonymous class, so its declaring class is
            // the one checked.
            Class<?> type = node instanceof Enum<?> constant ? constant.getDeclaringClass() : node.getClass();
            if (type != NamespacedSurfaceRuleSource.class && type.getEnclosingClass() != SurfaceRules.class) return false;
            // Minecraft's enum sources and conditions hold nothing; any other kind that is no record can't be read.
            if (type.isEnum()) continue;
            // A NamespacedSurfaceRuleSource that is not a record also ends here as false.
            if (!type.isRecord()) return false;
            try {
                for (RecordComponent component : type.getRecordComponents()) {
                    Method accessor = component.getAccessor();
                    // Minecraft's source records are not public.
                    accessor.setAccessible(true);
                    add(open, accessor.invoke(node));
                }
            } catch (ReflectiveOperationException | RuntimeException unreadable) {
                return false;
            }
        }
        return true;
    }

    /** Rule and condition sources are functions of the column's context; other values are data. */
    private static void add(ArrayDeque<Object> open, Object value) {
        // Values that are not functions, collections or maps, such as numbers, are skipped, and
        // map keys are never followed.
        if (value instanceof Function<?, ?>) open.add(value);
        else if (value instanceof Collection<?> values) for (Object v : values) add(open, v);
        else if (value instanceof Map<?, ?> map) for (Object v : map.values()) add(open, v);
    }
}
