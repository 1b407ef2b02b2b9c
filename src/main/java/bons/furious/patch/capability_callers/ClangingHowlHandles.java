package bons.furious.patch.capability_callers;

import com.mongoose.clanginghowl.common.capabilities.CHCapProvider;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;

/**
 * Clanging Howl: keeps a value derived from its capability next to the living entity's handle.
 */
public final class ClangingHowlHandles {
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.clanginghowlCapabilityHandles", "true"));
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.clanginghowlCapabilityHandles.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    static final CallerCapabilityHandles.Owner OWNER = CallerCapabilityHandles.register(
            "clanginghowl_capability_handles", SHADOW, SHADOW_CHECKS, SHADOW_MISMATCHES, false,
            CHCapProvider.CAPABILITY);

    private ClangingHowlHandles() {}

    public static Object kept(LivingEntity entity) {
        if (!enabled) return CallerCapabilityHandles.MISS;
        return CallerCapabilityHandles.keptFresh(entity, CHCapProvider.CAPABILITY, OWNER);
    }

    public static void keep(LivingEntity entity, LazyOptional<?> live, Object served) {
        if (enabled) CallerCapabilityHandles.keepFresh(entity, CHCapProvider.CAPABILITY, OWNER, live, served);
    }

    public static Object shadow(LivingEntity entity, Object served, Object live) {
        return CallerCapabilityHandles.shadowValue(entity, CHCapProvider.CAPABILITY, OWNER, served, live);
    }
}
