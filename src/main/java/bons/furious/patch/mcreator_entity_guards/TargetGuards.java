package bons.furious.patch.mcreator_entity_guards;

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

/*
 * Applies each entity guard mixin only when its target method matches the recorded fingerprint.
 */
public final class TargetGuards
{
    static final String PKG = "bons.furious.mixin.mcreator_entity_guards.";

    /**
     * Every target uses this descriptor: one LivingTickEvent argument and a void return.
     */
    static final String DESC = "(Lnet/minecraftforge/event/entity/living/LivingEvent$LivingTickEvent;)V";

    /*
     * One record per patch: the class it targets and the method's identity - name, descriptor and the
     * SHA-256 of the unmodified method.
     */
    public record Target(String mixin, String modId, String owner, String method, String desc, String sha256) {}

    /**
     * Keyed by the fully qualified mixin name, the same form tested() receives. Filled only by the
     * static block.
     */
    public static final Map<String, Target> BY_MIXIN = new LinkedHashMap<>();

    /*
     * Each warning is logged once per key.
     */
    private static final Set<String> LOGGED = ConcurrentHashMap.newKeySet();

    static
    {
        add("BornInChaosEntityGuardMixin", "born_in_chaos_v1", "net/mcreator/borninchaosv/init/EntityAnimationFactory", "74bace8db0a6d425a006e1e0701f58ec45fa6088ac900b9d9869f809d79d19a2");
        add("LuminousBeastsEntityGuardMixin", "luminous_beasts", "net/mcreator/luminousbeasts/init/EntityAnimationFactory", "a0a56d58f591316bd71c763c26636100a419a1cf5f234bb92a5db8a32620e30a");
    }

    private TargetGuards()
    {
    }

    private static void add(String name, String modId, String owner, String sha256)
    {
        // Every target method is onEntityTick with DESC. Only the mixin, mod id, owner and hash
        // differ between entries.
        BY_MIXIN.put(PKG + name, new Target(PKG + name, modId, owner, "onEntityTick", DESC, sha256));
    }

    public static boolean tested(String mixinClassName, String targetClassName)
    {
        Target target = BY_MIXIN.get(mixinClassName);

        // The dotted form is used only in log messages.
        String targetDotted = targetClassName.replace('/', '.');

        if (target == null)
        {
            if (LOGGED.add("unknown|" + mixinClassName))
            {
                EntityGuards.LOGGER.warn("Bons and Furious: {}: {} has no recorded target; {} is left unchanged", EntityGuards.KEY, mixinClassName, targetDotted);
            }

            return false;
        }

        /*
         * A different owner means the patch is not for this class; internal names are compared.
         */
        if (!target.owner().equals(targetClassName.replace('.', '/')))
        {
            return false;
        }

        /*
         * A mod known to be absent is skipped silently; when the mod list is unavailable the class
         * is read anyway.
         */
        Boolean listed = modListed(target.modId());

        if (Boolean.FALSE.equals(listed))
        {
            return false;
        }

        String problem = check(target);

        if (problem == null)
        {
            return true;
        }

        // An empty string means the class could not be read. It becomes a reported problem only
        // when the mod is known to be present.
        if (problem.isEmpty())
        {
            if (!Boolean.TRUE.equals(listed))
            {
                /*
                 * The class could not be read and the mod is not known to be present: leave it
                 * alone without a report.
                 */
                return false;
            }

            problem = targetDotted + " not found";
        }

        // Keyed by the mixin name alone, so a later mismatch for the same mixin is not logged
        // again, even with a different reason.
        if (LOGGED.add(mixinClassName))
        {
            EntityGuards.LOGGER.warn("Bons and Furious: {} skipped for {} because the installed class does not match the supported version ({}); the class is left unchanged, the other mods' factories keep the switch", EntityGuards.KEY, targetDotted, problem);
        }

        return false;
    }

    /*
     * null when the method matches the recorded fingerprint, empty when the class cannot be read,
     * otherwise a description of the mismatch.
     */
    static String check(Target target)
    {
        ClassNode node = read(target.owner());

        if (node == null)
        {
            return "";
        }

        for (MethodNode method : node.methods)
        {
            // Name and descriptor together pick the method. Its fingerprint decides whether the
            // guard applies.
            if (method.name.equals(target.method()) && method.desc.equals(target.desc()))
            {
                return Fingerprint.of(method).equals(target.sha256()) ? null : target.method() + " differs";
            }
        }

        return target.method() + " missing";
    }

    /*
     * null when the mod list is not available.
     */
    private static Boolean modListed(String modId)
    {
        try
        {
            LoadingModList modList = LoadingModList.get();

            // True or false only when the list exists. Any failure while reading it counts as
            // unknown.
            return modList == null ? null : modList.getModFileById(modId) != null;
        }
        catch (Throwable e)
        {
            return null;
        }
    }

    private static ClassNode read(String className)
    {
        try
        {
            return MixinService.getService().getBytecodeProvider().getClassNode(className.replace('/', '.'));
        }
        catch (ClassNotFoundException e)
        {
            return null;
        }
        catch (Throwable e)
        {
            EntityGuards.LOGGER.debug("Bons and Furious: {} could not read {}: {}", EntityGuards.KEY, className, e.toString());

            return null;
        }
    }
}
