/*
 * Caches config reads per thread between enterScope and exitScope, which the caller must pair. The
 * thread's Scope counts the nesting depth and holds one answer map shared by every nested level.
 * An answer read in an inner call therefore stays until the outermost exit removes the scope.
 */
package bons.furious.patch.simplyswords_c2;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.Map;

/**
 * The scope of one Simply Swords loot hook call, in which the hook's config reads are to be answered once per
 * call. Scopes nest per thread; the mixin closes each in a {@code finally}, so a hook that throws leaves none open.
 */
public final class ConfigFetchMemo {

    /** Only "false", in any case, turns this off; an unset or other value keeps it on. */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.simplyswordsConfigFetchMemo", "true"));

    /** The thread's open scopes. */
    static final class Scope {
        int depth;
        /** The config's answers in this scope, per section and label. */
        final Map<String, Map<String, Boolean>> answers = new HashMap<>();
    }

    static final ThreadLocal<Scope> SCOPE = ThreadLocal.withInitial(Scope::new);

    private ConfigFetchMemo() {
    }

    public static void enterScope() {
        SCOPE.get().depth++;
    }

    /** A config read: answered once per section and label in an open scope; otherwise it goes to the config. */
    public static boolean read(String section, String label, boolean def, Operation<Boolean> config) {
        Scope scope = enabled ? SCOPE.get() : null;
        if (scope == null || scope.depth <= 0) {
            // SCOPE.get created a scope just to check its depth, so it is removed again instead of
            // staying on the thread.
            if (scope != null) SCOPE.remove();
            return config.call(section, label, def);
        }
        // Example: two reads of one section and label in one scope call the config once; the
        // second read gets the stored Boolean.
        return scope.answers.computeIfAbsent(section, s -> new HashMap<>())
                .computeIfAbsent(label, l -> config.call(section, label, def));
    }

    public static void exitScope() {
        // The outermost exit drops the thread's scope.
        if (--SCOPE.get().depth <= 0) SCOPE.remove();
    }
}
