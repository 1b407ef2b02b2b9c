package bons.furious.patch.mcreator_item_animation;

import bons.furious.guard.Fingerprint;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.fml.loading.LoadingModList;

import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.service.MixinService;

/**
 * Recorded targets of the held-item animation mixins; a mixin applies only
 * when its target method matches the recorded fingerprint.
 */
public final class TargetGuards {

    /** Descriptor of the targeted player tick handler. */
    static final String DESC = "(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V";
    /**
     * Joined to the short names below, so the keys match the full mixin class names the plugin
     * receives.
     */
    static final String PKG = "bons.furious.mixin.mcreator_item_animation.";

    /**
     * Insertion order is kept and keys are full mixin class names. It is filled by the static
     * block below.
     */
    public static final Map<String, Target> BY_MIXIN = new LinkedHashMap<>();

    static { add("BornInChaosItemAnimationMixin", "born_in_chaos_v1",
                    "net/mcreator/borninchaosv/init/ItemAnimationFactory",
                    "344821bb96ff52a5f9d39013962afdf79e293fd5606a4fd74db54a1fab189cc8");
        add("RusticEngineerItemAnimationMixin", "rustic_engineer",
                    "net/mcreator/rusticengineer/init/ItemAnimationFactory",
                    "f6363ca7c8403e078eed1bcc6b969f8b65dd098e275a71733a4967cff16b524a");
        add("TerramityItemAnimationMixin", "terramity",
                    "net/mcreator/terramity/init/ItemAnimationFactory",
                    "00676287bf5b9686e1c76caae3936eea81b5428ca97bd2f009d5296817fcc27f");
        add("UnderTheMoonItemAnimationMixin", "under_the_moon",
                    "net/mcreator/underthemoon/init/ItemAnimationFactory",
                    "b6aa5c7918298db7f21d8c52384754182ac8216b21064c4865ca133f989d5b1d");
    }

    /**
     * Keys already warned about. A failed add suppresses the repeat, and the set tolerates
     * concurrent callers.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    private TargetGuards() {
    }

    private static void add(String name, String modId, String owner, String sha256) {
        // Every target records the method "animatedItems" with DESC.
        BY_MIXIN.put(PKG + name, new Target(PKG + name, modId, owner, "animatedItems", DESC, sha256));
    }

    /**
     * @return {@code true} when the mixin is recorded, the class is the one
     *         tested and the hash agrees
     */
    public static boolean tested(String mixin, String targetClassName) {
        Target target = BY_MIXIN.get(mixin);
        // The incoming name may use dots or slashes. The dotted form is used in messages, and the
        // slashed form is compared with owner below.
        String className = targetClassName.replace('/', '.');
        if (target == null) {
            if (LOGGED.add("unknown|" + mixin)) {
                ItemAnimationIdle.LOGGER.warn(
                        "Bons and Furious: {}: {} has no recorded target; {} is left unchanged",
                        ItemAnimationIdle.KEY, mixin, className);
            }
            return false;
        }
        if (!target.owner().equals(targetClassName.replace('.', '/'))) {
            return false;
        }
        // Null means the mod list is unavailable. Only a definite false skips early, so an unknown
        // list still leads to the class check.
        Boolean listed = modListed(target.modId());
        if (Boolean.FALSE.equals(listed)) {
            return false;
        }
        String reason = check(target);
        if (reason == null) {
            return true;
        }
        // An empty reason means the class was not found. This stays silent unless the mod is
        // definitely listed, where a missing class is worth a warning.
        if (reason.isEmpty()) {
            if (!Boolean.TRUE.equals(listed)) {
                return false;
            }
            reason = className + " not found";
        }
        // At most one warning per mixin, however often the target is offered.
        if (LOGGED.add(mixin)) {
            ItemAnimationIdle.LOGGER.warn(
                    "Bons and Furious: {} skipped for {} because the installed class does not match the supported version ({}); the class is left unchanged, the other mods' handlers keep the switch",
                    ItemAnimationIdle.KEY, className, reason);
        }
        return false;
    }

    /**
     * @return null when the method matches, else a description; the empty
     *         string tells a missing class from a changed one
     */
    static String check(Target target) {
        ClassNode node = read(target.owner());
        if (node == null) {
            return "";
        }
        for (MethodNode method : node.methods) {
            // The first method with the recorded name and descriptor decides. Its fingerprint must
            // equal the recorded hash string exactly.
            if (method.name.equals(target.method()) && method.desc.equals(target.desc())) {
                return Fingerprint.of(method).equals(target.sha256()) ? null : target.method() + " differs";
            }
        }
        return target.method() + " missing";
    }

    /** @return whether the mod is listed, or null when the mod list is not available */
    private static Boolean modListed(String modId) {
        try {
            LoadingModList list = LoadingModList.get();
            // Three results: true when listed, false when absent, null when there is no list.
            return list == null ? null : list.getModFileById(modId) != null;
        } catch (Throwable ignored) {
            // Any failure reading the list counts as unknown rather than absent.
            return null;
        }
    }

    private static ClassNode read(String owner) {
        try {
            return MixinService.getService().getBytecodeProvider()
                    .getClassNode(owner.replace('/', '.'));
        } catch (ClassNotFoundException notPresent) {
            return null;
        } catch (Throwable e) {
            ItemAnimationIdle.LOGGER.debug("Bons and Furious: {} could not read {}: {}",
                    ItemAnimationIdle.KEY, owner, e.toString());
            return null;
        }
    }

    /**
     * A recorded mixin target.
     *
     * @param mixin the mixin class
     * @param modId its mod-list id
     * @param owner the internal name of the class it targets
     * @param method the targeted method
     * @param desc its descriptor
     * @param sha256 the fingerprint tested against the installed method
     */
    public record Target(
            String mixin,
            String modId,
            String owner,
            String method,
            String desc,
            String sha256) {
    }
}
