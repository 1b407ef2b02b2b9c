package bons.furious.patch.arseng_coo49;

import java.lang.reflect.Method;
import java.util.ArrayList;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.common.util.NonNullConsumer;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Ars Energistique relay plumbing. Two independent switches, both default ON:
 * <ul>
 *   <li><b>arseng_relay_splitter_listener_leak</b> - a splitter pass does not add a
 *       neighbour-invalidation listener; the pair is remembered and checked later instead.</li>
 *   <li><b>arseng_generic_inv_wrapper_gate</b> - the generic inventory source wrapper is attached
 *       only to block entities that declare <code>getCapability</code> themselves.</li>
 * </ul>
 * The switches are read once, from system properties.
 */
public final class ArsEngRelays {
    static final String LEAK_KEY = "arseng_relay_splitter_listener_leak";
    static final String GATE_KEY = "arseng_generic_inv_wrapper_gate";

    /**
     * Each flag is on unless its property is "false", in any case.
     */
    public static volatile boolean forgetListeners = flag("arsengRelaySplitterListenerLeak");
    public static volatile boolean gateInvWrapper = flag("arsengGenericInvWrapperGate");

    /**
     * These counters are plain longs updated without locking. Nothing in this class reads them.
     */
    public static long listenersDeferred;
    public static long listenersRun;
    public static long wrappersSkipped;
    public static long wrappersKept;

    private static boolean flag(String suffix) {
        return !"false".equalsIgnoreCase(System.getProperty("bons_and_furious." + suffix, "true"));
    }

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");
    private static volatile boolean announcedLeak;
    private static volatile boolean announcedGate;

    private ArsEngRelays() {
    }

    /**
     * Returns true when the pass must NOT attach the listener: it remembers the pair in the given
     * list instead. The announcement is made on first use.
     */
    public static boolean defer(LazyOptional<?> neighbour, NonNullConsumer<?> action, ArrayList<Object> pending) {
        // A null or empty optional returns false, so the caller attaches its listener as usual.
        if (!forgetListeners || neighbour == null || !neighbour.isPresent()) {
            return false;
        }
        // The list holds flat pairs: the optional at an even index and its consumer right after
        // it. runInvalidated depends on that order.
        pending.add(neighbour);
        pending.add(action);
        listenersDeferred++;
        if (!announcedLeak) {
            announcedLeak = true;
            LOGGER.info("Bons and Furious: {}: relay splitter passes check their neighbours' capabilities instead of adding listeners", LEAK_KEY);
        }
        return true;
    }

    /**
     * Fires the consumer for every pair whose optional is no longer present, then empties the list.
     */
    public static void runInvalidated(ArrayList<Object> pending) {
        // The bound i + 1 < size skips an odd trailing entry. With 5 entries, only the pairs at 0
        // and 2 are read.
        for (int i = 0; i + 1 < pending.size(); i += 2) {
            LazyOptional<?> neighbour = (LazyOptional<?>) pending.get(i);
            // Only optionals that have become empty fire. Pairs still present are not kept either,
            // because clear() drops everything.
            if (!neighbour.isPresent()) {
                ((NonNullConsumer<LazyOptional<?>>) pending.get(i + 1)).accept(neighbour);
                listenersRun++;
            }
        }
        pending.clear();
    }

    /**
     * Whether a class, or any superclass below BlockEntity, declares getCapability(Capability,
     * Direction) itself. If reflection fails, the answer is "yes".
     */
    private static final ClassValue<Boolean> OWN_CAPS = new ClassValue<Boolean>() {
        @Override
        protected Boolean computeValue(Class<?> type) {
            try {
                // The walk stops at BlockEntity, so a getCapability declared only in BlockEntity
                // or above it does not count.
                for (Class<?> c = type; c != null && c != BlockEntity.class; c = c.getSuperclass()) {
                    for (Method m : c.getDeclaredMethods()) {
                        Class<?>[] p = m.getParameterTypes();
                        // The match uses the name and the exact parameter types. Overloads with
                        // other parameters are ignored, and the return type is not checked.
                        if (m.getName().equals("getCapability")
                                && p.length == 2 && p[0] == Capability.class && p[1] == Direction.class) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Throwable ignored) {
                // Answering yes on failure keeps the wrapper attached.
                return true;
            }
        }
    };

    /**
     * True when the wrapper should not be attached for this event: the object is a block entity
     * without its own getCapability.
     */
    public static boolean skipInvWrapper(AttachCapabilitiesEvent<?> event) {
        // A null event or an object that is not a block entity falls through and keeps the
        // wrapper.
        if (gateInvWrapper && event != null && event.getObject() instanceof BlockEntity be
                && !OWN_CAPS.get(be.getClass())) {
            wrappersSkipped++;
            if (!announcedGate) {
                announcedGate = true;
                LOGGER.info("Bons and Furious: {}: the generic inventory source wrapper is attached only to block entities with their own capabilities", GATE_KEY);
            }
            return true;
        }
        // wrappersKept counts only while the gate is on.
        if (gateInvWrapper) {
            wrappersKept++;
        }
        return false;
    }
}
