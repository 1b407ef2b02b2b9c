package bons.furious.patch.simplyswords_c2;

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
    }

    static final ThreadLocal<Scope> SCOPE = ThreadLocal.withInitial(Scope::new);

    private ConfigFetchMemo() {
    }

    public static void enterScope() {
        SCOPE.get().depth++;
    }

    public static void exitScope() {
        // The outermost exit drops the thread's scope.
        if (--SCOPE.get().depth <= 0) SCOPE.remove();
    }
}
