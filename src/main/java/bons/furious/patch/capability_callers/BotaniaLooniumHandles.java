package bons.furious.patch.capability_callers;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import vazkii.botania.forge.internal_caps.ForgeInternalEntityCapabilities;

/**
 * Botania: serves the Loonium drop capability lookup from the living entity's handle table.
 */
public final class BotaniaLooniumHandles {
    /** Kill-switch for this patch; read every call. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.botaniaCapabilityHandles", "true"));

    /** Shadow verification: also run the stock route on every served lookup and diff against it. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.botaniaCapabilityHandles.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** One registration for the marker capability; absence is cached too. */
    static final CallerCapabilityHandles.Owner OWNER = CallerCapabilityHandles.register(
            "botania_capability_handles", SHADOW, SHADOW_CHECKS, SHADOW_MISMATCHES, true,
            ForgeInternalEntityCapabilities.LOONIUM_DROP);

    private BotaniaLooniumHandles() {}

    public static <T> LazyOptional<T> lookup(LivingEntity entity, Capability<T> capability) {
        if (!enabled) return entity.getCapability(capability);
        return CallerCapabilityHandles.lookup(entity, capability, OWNER);
    }
}
