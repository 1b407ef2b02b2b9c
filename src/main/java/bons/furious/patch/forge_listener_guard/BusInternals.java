package bons.furious.patch.forge_listener_guard;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.function.Supplier;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.IEventListenerFactory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.IEventExceptionHandler;

/**
 * The private state of one {@link EventBus}: the bus's id, the type-check
 * and phase-tracking flags, the base type, the exception handler and the
 * listener factory, read reflectively.
 */
final class BusInternals {

    /**
     * These values are copied once in of(); later changes to the bus are not seen here.
     */
    final EventBus bus;
    final int busId;
    final boolean checkTypes;
    final boolean trackPhases;
    final Class<?> baseType;
    final IEventExceptionHandler handler;
    final IEventListenerFactory factory;

    private BusInternals(EventBus bus, int busId, boolean checkTypes,
            boolean trackPhases, Class<?> baseType,
            IEventExceptionHandler handler, IEventListenerFactory factory) {
        this.bus = bus;
        this.busId = busId;
        this.checkTypes = checkTypes;
        this.trackPhases = trackPhases;
        this.baseType = baseType;
        this.handler = handler;
        this.factory = factory;
    }

    /**
     * Reads the bus's state, or {@code null} when it cannot be read or does
     * not look like a plain eventbus 6.2.33 bus; the reason then goes into
     * {@code too[0]}. Never throws.
     */
    static BusInternals of(IEventBus candidate, String[] too) {
        try {
            if (candidate == null) {
                return fail(too, "no bus");
            }
            // This is an exact class match, so subclasses are rejected too, since only EventBus's
            // own bytecode is fingerprinted.
            if (candidate.getClass() != EventBus.class) {
                return fail(too, "the bus is a " + candidate.getClass().getName());
            }
            // The fields below are read by name: confirm the eventbus bytecode
            // is the one those names were taken from.
            String drift = BusShape.check();
            if (drift != null) {
                return fail(too, "eventbus differs from 6.2.33 (" + drift + ")");
            }
            // A null SHUTDOWN means the static initializer could not resolve the shutdown field.
            if (!ListenerTargets.available() || SHUTDOWN == null) {
                return fail(too, "eventbus internals are not readable");
            }
            EventBus bus = (EventBus) candidate;
            // This needs EventBus's package to be open to this module; if it is not, the catch
            // below records the reason.
            MethodHandles.Lookup lookup = MethodHandles.privateLookupIn(
                    EventBus.class, MethodHandles.lookup());
            int id = (int) lookup.findVarHandle(EventBus.class, "busID",
                    int.class).get(bus);
            boolean checkTypes = (boolean) lookup.findVarHandle(EventBus.class,
                    "checkTypesOnDispatch", boolean.class).get(bus);
            boolean trackPhases = (boolean) lookup.findVarHandle(EventBus.class,
                    "trackPhases", boolean.class).get(bus);
            Class<?> baseType = (Class<?>) lookup.findVarHandle(EventBus.class,
                    "baseType", Class.class).get(bus);
            IEventExceptionHandler handler =
                    (IEventExceptionHandler) lookup.findVarHandle(EventBus.class,
                    "exceptionHandler", IEventExceptionHandler.class).get(bus);
            IEventListenerFactory factory =
                    (IEventListenerFactory) lookup.findVarHandle(EventBus.class,
                    "factory", IEventListenerFactory.class).get(bus);

            // A bus built by eventbus always has these set.
            if (handler == null || baseType == null || factory == null) {
                return fail(too, "the bus is not set up as eventbus 6.2.33 sets it up");
            }
            return new BusInternals(bus, id, checkTypes, trackPhases,
                    baseType, handler, factory);
        } catch (Throwable e) {
            // Any Throwable, including linkage errors from the lookups, becomes the reason text,
            // so callers only ever see null.
            return fail(too, e.toString());
        }
    }

    /**
     * too may be null or empty, and the reason is then dropped.
     */
    private static BusInternals fail(String[] too, String reason) {
        if (too != null && too.length > 0) {
            too[0] = reason;
        }
        return null;
    }

    /**
     * The bus to post to: {@code MinecraftForge.EVENT_BUS}, unless the
     * harness substitutes its own.
     */
    static IEventBus forgeBus() {
        try {
            Supplier<IEventBus> override = GuardedDispatch.testBus;
            // A throwing supplier or a failing MinecraftForge initialization yields null, which
            // of() reports as "no bus".
            return override != null ? override.get() : MinecraftForge.EVENT_BUS;
        } catch (Throwable e) {
            return null;
        }
    }

    // Handle to the bus's private shutdown flag; null when it cannot be reached.
    static final VarHandle SHUTDOWN;
    static {
        // The initializer must not throw; a failure only leaves SHUTDOWN null, and of() checks for
        // that.
        VarHandle shutdown = null;
        try {
            shutdown = MethodHandles.privateLookupIn(EventBus.class, MethodHandles.lookup())
                    .findVarHandle(EventBus.class, "shutdown", boolean.class);
        } catch (Throwable e) {
           shutdown = null;
        }
        SHUTDOWN = shutdown;
    }

}
