package bons.furious.patch.l2library_effects_c49;

import bons.furious.guard.Declared;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.tags.ITag;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code l2library_tracked_effect_memo}: answers {@code contains} on L2 Library's tracked-effect tag through an identity set built from the
 * tag's backing list, rebuilt whenever the list object changes.
 */
public final class TrackedEffects {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /**
     * {@code -Dbons_and_furious.l2libraryTrackedEffectMemo=false} turns the memo off.
     */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.l2libraryTrackedEffectMemo", "true"));

    private static volatile boolean announced;

    /**
     * Exposes a tag's backing list.
     */
    public interface Contents {
        List<Object> bons$l2library_effects_c49Contents();
    }

    /**
     * The list a member set was built from, compared by identity.
     */
    private record Snapshot(List<?> list, Set<Object> members) {
    }

    private static volatile Snapshot snapshot;

    /**
     * Whether a class keeps Object's equals, so identity membership gives the same answer as the tag's own check.
     */
    private static final ClassValue<Boolean> PLAIN_EQUALS = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            // Identity membership gives the tag's own answer only when equals is Object's.
            return Declared.inherits(type, Object.class, "equals", MethodType.methodType(boolean.class, Object.class));
        }
    };

    /**
     * Forge's ForgeRegistryTag class, or Void.class when it is absent.
     */
    private static volatile Class<?> forgeTag;

    private TrackedEffects() {
    }

    private static Class<?> forgeTagClass() {
        Class<?> cached = forgeTag;
        if (cached == null) {
            try {
                cached = Class.forName("net.minecraftforge.registries.ForgeRegistryTag", false, TrackedEffects.class.getClassLoader());
            } catch (ClassNotFoundException mojang) {
                // Void.class records that the class is absent so the lookup is not retried, and no
                // tag's class equals it.
                cached = Void.class;
            }
            forgeTag = cached;
        }
        return cached;
    }

    /**
     * Answers the tag's {@code contains} from the memo when the tag is Forge's ForgeRegistryTag exposing its contents and the member keeps
     * Object's equals; otherwise runs the original call.
     */
    public static boolean contains(ITag<?> tag, Object instance, Operation<Boolean> redirect) {
        if (!enabled || instance == null || !(tag instanceof Contents carrier)
                || tag.getClass() != forgeTagClass() || !PLAIN_EQUALS.get(instance.getClass())) {
            return redirect.call(tag, instance);
        }
        List<Object> contents = carrier.bons$l2library_effects_c49Contents();
        Snapshot held = snapshot;
        // Only a different list object triggers a rebuild. One snapshot is kept, so alternating
        // between tags rebuilds on each switch.
        if (held == null || held.list != contents) {
            // The capacity is twice the list size with a floor of 4; for example, 10 entries give
            // 20.
            Set<Object> members = Collections.newSetFromMap(new IdentityHashMap<>(Math.max(4, contents.size() * 2)));
            members.addAll(contents);
            // List and members are published together in one record, so a reader never pairs one
            // list with another list's set.
            snapshot = held = new Snapshot(contents, members);
            if (!announced) {
                announced = true;
                LOGGER.info("Bons and Furious: l2library_tracked_effect_memo applies (L2 Library's tracked-effect tag is asked through a set kept per tag binding)");
            }
        }
        return held.members.contains(instance);
    }

    public static boolean plainEquals(MobEffect effect) {
        return PLAIN_EQUALS.get(effect.getClass());
    }
}
