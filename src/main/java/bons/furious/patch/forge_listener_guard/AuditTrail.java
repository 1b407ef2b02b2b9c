package bons.furious.patch.forge_listener_guard;

import cpw.mods.modlauncher.Launcher;
import cpw.mods.modlauncher.api.IEnvironment;
import cpw.mods.modlauncher.api.ITransformerAuditTrail;

import java.util.function.Predicate;

/**
 * Asks ModLauncher's transformer audit trail whether a class was transformed.
 */
public final class AuditTrail {

    /**
     * When set, this predicate alone decides untransformed(); the audit trail is not consulted.
     */
    private static volatile Predicate<String> override;
    private static volatile Object trail;
    /**
     * Marks the trail as unavailable, unlike null, which means not looked up yet. Boolean.FALSE is
     * never an ITransformerAuditTrail, so the identity check cannot mistake a real trail for it.
     */
    private static final Object NONE = Boolean.FALSE;

    private AuditTrail() {}

    /** Replaces the whole decision. {@code null} restores the audit trail lookup. */
    public static void harness(Predicate<String> predicate) {
        override = predicate;
    }

    /**
     * {@code true} when the audit trail for the class names nothing but
     * {@code re:}, {@code pl:accesstransformer:} and
     * {@code pl:runtimedistcleaner:} entries; {@code false} when the trail is
     * unavailable or names anything else.
     *
     * @param allowEventBus whether {@code pl:eventbus:} entries are accepted too
     */
    public static boolean untransformed(String className, boolean allowEventBus) {
        Predicate<String> o = override;
        if (o != null) {
            return o.test(className);
        }
        String audit = auditString(className);
        // With no trail there is no evidence, so the class counts as transformed.
        if (audit == null) {
            return false;
        }
        // An empty audit string means no transformer touched the class.
        if (audit.isEmpty()) {
            return true;
        }
        // For example, "re:mixin,pl:accesstransformer:B" gives true. Adding "pl:eventbus:A" gives
        // true only when allowEventBus is set.
        for (String part : audit.split(",")) {
            String id = part.trim();
            if (id.isEmpty() || id.startsWith("re:")
                    || id.startsWith("pl:accesstransformer:")
                    || id.startsWith("pl:runtimedistcleaner:")) {
                continue;
            }
            if (allowEventBus && id.startsWith("pl:eventbus:")) {
                continue;
            }
            return false;
        }
        return true;
    }

    static String auditString(String className) {
        Object t = trail;
        if (t == null) {
            // The first lookup is cached, including a NONE result, so find() normally runs once.
            trail = t = find();
        }
        if (t == NONE) {
            return null;
        }
        try {
            return ((ITransformerAuditTrail) t).getAuditString(className);
        } catch (Throwable e) {
            // One failure disables the lookup for good, and every later call returns null.
            trail = NONE;
            return null;
        }
    }

    private static Object find() {
        try {
            Launcher launcher = Launcher.INSTANCE;
            if (launcher == null) {
                return NONE;
            }
            Object found = launcher.environment()
                    .getProperty(IEnvironment.Keys.AUDITTRAIL.get()).orElse(null);
            return found != null ? found : NONE;
        } catch (Throwable e) {
            return NONE;
        }
    }
}
