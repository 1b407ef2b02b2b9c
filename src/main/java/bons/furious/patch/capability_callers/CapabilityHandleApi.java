package bons.furious.patch.capability_callers;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * A thin public facade over [CallerCapabilityHandles]; the Owner flows through as an opaque `Object`.
 */
public final class CapabilityHandleApi {
    private CapabilityHandleApi() {}

    public static Object register(String key, boolean shadow,
                                  AtomicLong checks,
                                  AtomicLong mismatches,
                                  boolean absent, Capability<?>[] caps) {
        return CallerCapabilityHandles.register(key, shadow, checks, mismatches, absent, caps);
    }

    public static LazyOptional<?> lookup(Entity self, Capability<?> cap, Object owner) {
        return CallerCapabilityHandles.lookup(self, cap, (CallerCapabilityHandles.Owner) owner);
    }

    public static LazyOptional<?> lookupLevel(Level self, Capability<?> cap, Object owner) {
        return CallerCapabilityHandles.lookupLevel(self, cap, (CallerCapabilityHandles.Owner) owner);
    }

    public static Object keptFresh(Entity self, Capability<?> cap, Object owner) {
        return CallerCapabilityHandles.keptFresh(self, cap, (CallerCapabilityHandles.Owner) owner);
    }

    public static void keepFresh(Entity self, Capability<?> cap, Object owner,
                                 LazyOptional<?> live, Object served) {
        CallerCapabilityHandles.keepFresh(self, cap, (CallerCapabilityHandles.Owner) owner, live, served);
    }

    public static Object shadowValue(Entity self, Capability<?> cap, Object owner,
                                     Object entry, Object live) {
        return CallerCapabilityHandles.shadowValue(self, cap, (CallerCapabilityHandles.Owner) owner, entry, live);
    }

    /** The MISS sentinel. */
    public static Object miss() {
        return CallerCapabilityHandles.MISS;
    }

    /** Whether the entity-side table is compiled in. */
    public static boolean layer() {
        return CallerCapabilityHandles.LAYER;
    }

    /** Whether the level-side table is compiled in. */
    public static boolean levelLayer() {
        return CallerCapabilityHandles.LEVEL_LAYER;
    }
}
