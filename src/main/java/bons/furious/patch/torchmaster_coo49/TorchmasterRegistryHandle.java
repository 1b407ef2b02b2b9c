package bons.furious.patch.torchmaster_coo49;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.xalcon.torchmaster.common.ModCaps;
import net.xalcon.torchmaster.common.logic.entityblocking.ITEBLightRegistry;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * torchmaster_level_registry_handle - asks for Torchmaster's level registry capability
 * ({@code ModCaps.TEB_REGISTRY}) through forge_capability_handle_layer's Level table when that
 * layer is present, and straight from the level otherwise.
 *
 * <p>The layer is optional, so its {@code CapabilityHandleApi} is found by name and its
 * {@code register} and {@code lookupLevel} methods are called through method handles. If the
 * class or either method is missing, or registration fails, the owner token is {@code null}
 * and {@link #lookup} falls back to {@code Level.getCapability}.
 */
public final class TorchmasterRegistryHandle {

    public static volatile boolean enabled = !"false".equalsIgnoreCase(
            System.getProperty("bons_and_furious.torchmasterLevelRegistryHandle", "true"));
    /** Shadow flag handed to the layer's registration, with its check and mismatch counters. */
    public static final boolean SHADOW = Boolean.getBoolean(
            "bons_and_furious.torchmasterLevelRegistryHandle.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private static final String API = "bons.furious.patch.capability_callers.CapabilityHandleApi";

    private static final MethodHandle REGISTER;
    private static final MethodHandle LOOKUP_LEVEL;

    static {
        MethodHandle register = null;
        MethodHandle lookupLevel = null;
        try {
            // Loaded without initializing; if the layer is absent the exception is caught below.
            Class<?> api = Class.forName(API, false, TorchmasterRegistryHandle.class.getClassLoader());
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            // These method types must match the layer's methods exactly, because the calls below
            // use invokeExact.
            register = lookup.findStatic(api, "register",
                    MethodType.methodType(Object.class, String.class, boolean.class,
                            AtomicLong.class, AtomicLong.class, boolean.class,
                            Capability[].class));
            lookupLevel = lookup.findStatic(api, "lookupLevel",
                    MethodType.methodType(LazyOptional.class, Level.class, Capability.class,
                            Object.class));
        } catch (Throwable ignored) {
            register = null;
            lookupLevel = null;
        }
        REGISTER = register;
        LOOKUP_LEVEL = lookupLevel;
    }

    private static volatile boolean announced;

    /** Live gate for the layer's Level table; on by default. */
    public static volatile boolean layerLookups = true;

    private TorchmasterRegistryHandle() {}

    /** Owner token; holds the registration result. Null token means fall back to {@code world.getCapability}. */
    private static final class Owner {
        static final Capability<?> CAP = ModCaps.TEB_REGISTRY;
        static final Object TOKEN = register();

        private static Object register() {
            Object t = null;
            try {
                if (REGISTER != null && CAP != null) {
                    // The (Object) cast and the argument types must match the registered method
                    // type, or invokeExact throws and the token stays null.
                    t = (Object) REGISTER.invokeExact("torchmaster_level_registry_handle",
                            SHADOW, SHADOW_CHECKS, SHADOW_MISMATCHES, false,
                            new Capability<?>[]{CAP});
                }
            } catch (Throwable ignored) {
                t = null;
            }
            if (t == null) {
                // Still apply the token/allocation win but accept the per-call walk
                LOGGER.info("Bons and Furious: torchmaster_level_registry_handle applies without "
                        + "forge_capability_handle_layer's Level table (the level is asked each "
                        + "time; only the lambda, Optional and boxing are left out)");
                announced = true;
            }
            return t;
        }
    }

    static LazyOptional<?> lookup(Level level, Capability<?> cap) {
        Object token = Owner.TOKEN;
        // The capability is compared by reference. layerLookups can turn the table off at any time
        // without dropping the token.
        if (token != null && cap == Owner.CAP && layerLookups) {
            try {
                // The cast gives invokeExact the LazyOptional return type it needs.
                return (LazyOptional<?>) LOOKUP_LEVEL.invokeExact(level, cap, token);
            } catch (Throwable t) {
                // Unchecked failures pass through as they are; anything else is wrapped.
                if (t instanceof RuntimeException re) {
                    throw re;
                }
                if (t instanceof Error err) {
                    throw err;
                }
                // lookup declares no checked exceptions, so checked ones are wrapped.
                throw new IllegalStateException(t);
            }
        }
        // No token, another capability, or the table switched off: ask the level directly.
        return level.getCapability(cap);
    }

    /** Replacement for {@code Registry.RegistryHandler.shouldBlockEntity(Level, Entity, BlockPos)}. */
    public static boolean shouldBlock(Entity entity, BlockPos pos) {
        LazyOptional<?> opt = lookup(entity.m_20193_(), ModCaps.TEB_REGISTRY);
        // A level without the registry capability blocks nothing.
        if (!opt.isPresent()) {
            return false;
        }
        @SuppressWarnings("unchecked")
        LazyOptional<ITEBLightRegistry> typed = (LazyOptional<ITEBLightRegistry>) opt;
        ITEBLightRegistry r = typed.orElse(null);
        // A present optional that still yields null is treated as broken state, not as "don't
        // block".
        if (r == null) {
            throw new IllegalStateException(
                    "LazyOptional is empty or otherwise returned null from getValue() unexpectedly");
        }
        return r.shouldBlockEntity(entity, pos);
    }
}
