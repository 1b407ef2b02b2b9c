/*
 * Decides by reflection, cached per class in ClassValue, how Create behaviours and block entities
 * are treated on the tick path. classify returns 1 for a behaviour class that declares no
 * zero-argument tick or lazyTick anywhere between itself and BlockEntityBehaviour, and 2
 * otherwise. classifyEntity returns 2 when a block entity class declares its own forEachBehaviour
 * or getAllBehaviours below SmartBlockEntity. GATED_TICK calls tick only on behaviours whose
 * IdleBehaviourState flag is false, and it casts, so every behaviour it receives must implement
 * IdleBehaviourState.
 */
package bons.furious.patch.create_coo49;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.lang.reflect.Method;
import java.util.function.Consumer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Skips ticking Create block entity behaviours whose classes declare no tick or lazyTick of their own
 * below BlockEntityBehaviour.
 */
public final class IdleBehaviours {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.createIdleBehaviourTickSkip", "true"));

    private static volatile boolean announced;

    private IdleBehaviours() {}

    /** Whether the behaviour's class should be offered tick and lazyTick: false only when neither is declared. */
    private static final ClassValue<Boolean> ACTIVE = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // Walks from the class up to, but not including, BlockEntityBehaviour; reaching
                // null ends the walk for a class outside that hierarchy. For example, a subclass
                // of a subclass that overrides tick() finds it on the second class up and returns
                // true.
                for (Class<?> current = type; current != null && current != BlockEntityBehaviour.class; current = current.getSuperclass()) {
                    for (Method method : current.getDeclaredMethods()) {
                        // Any zero-argument method named tick or lazyTick counts, whatever its
                        // return type or access, private ones included.
                        if (method.getParameterCount() != 0) continue;
                        if (method.getName().equals("tick") || method.getName().equals("lazyTick")) return true;
                    }
                }
                // Reached only when no class below BlockEntityBehaviour declares either name,
                // which is the one case classify turns into 1.
                return false;
            } catch (Throwable whatever) {
                // A class that cannot be reflected on is offered the call, as before.
                return true;
            }
        }
    };

    /**
     * Whether a block entity's class declares its own forEachBehaviour or getAllBehaviours below
     * SmartBlockEntity (or cannot be reflected on).
     */
    private static final ClassValue<Boolean> OWN_WALK = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                for (Class<?> current = type; current != null && current != SmartBlockEntity.class; current = current.getSuperclass()) {
                    for (Method method : current.getDeclaredMethods()) {
                        // Arity is checked per name, so an overload of forEachBehaviour with
                        // another parameter count is ignored.
                        if (method.getName().equals("forEachBehaviour") && method.getParameterCount() == 1) return true;
                        if (method.getName().equals("getAllBehaviours") && method.getParameterCount() == 0) return true;
                    }
                }
                return false;
            } catch (Throwable whatever) {
                // As with ACTIVE, a class that cannot be reflected on answers true.
                return true;
            }
        }
    };

    /**
     * Classifies a behaviour's class: 2 when it is offered tick and lazyTick, 1 when it declares neither;
     * announces the first use.
     */
    public static byte classify(Class<?> type) {
        // The volatile check avoids the lock once announced, and announce checks again under its
        // lock, so the line is logged once.
        if (!announced) announce();
        // ClassValue computes once per class and caches the answer, so reflection runs only the
        // first time a class is seen.
        return ACTIVE.get(type) ? (byte) 2 : (byte) 1;
    }

    /** 2 when a block entity's class has its own behaviour walk, 1 otherwise. */
    public static byte classifyEntity(Class<?> type) {
        return OWN_WALK.get(type) ? (byte) 2 : (byte) 1;
    }

    /**
     * Per-behaviour tick that leaves out behaviours marked idle.
     */
    public static final Consumer<BlockEntityBehaviour> GATED_TICK = behaviour -> {
        if (!((IdleBehaviourState) behaviour).bons$idleBehaviour()) behaviour.tick();
    };

    private static synchronized void announce() {
        if (announced) return;
        announced = true;
        LOGGER.info("Bons and Furious: create_idle_behaviour_tick_skip: Create behaviours that do nothing on tick are no longer ticked");
    }
}
