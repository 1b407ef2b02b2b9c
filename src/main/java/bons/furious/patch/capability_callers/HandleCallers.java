package bons.furious.patch.capability_callers;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

/**
 * One caller's capability-handle fast path: a {@link CallerCapabilityHandles} key, a
 * {@code bons_and_furious.<property>} flag/shadow pair, and its registered capabilities.
 */
public final class HandleCallers {

    final String key;
    final boolean absent;

    public volatile boolean enabled;
    public final boolean shadow;
    public final AtomicLong shadowChecks = new AtomicLong();
    public final AtomicLong shadowMismatches = new AtomicLong();
    /**
     * This stays null until register runs, and both lookups fall back to getCapability while it is
     * null.
     */
    volatile CallerCapabilityHandles.Owner owner;

    /**
     * The key names the registration, while property names the properties. For example,
     * "l2hostilityCapabilityHandles" reads bons_and_furious.l2hostilityCapabilityHandles and its
     * ".shadow" variant.
     */
    public HandleCallers(String key, String property, boolean absent) {
        this.key = key;
        enabled = !"false".equalsIgnoreCase(
                System.getProperty("bons_and_furious." + property, "true"));
        shadow = Boolean.getBoolean("bons_and_furious." + property + ".shadow");
        this.absent = absent;
    }

    /** Registers the capabilities this caller reads. */
    public HandleCallers register(Capability<?>... caps) {
        // Each call replaces the owner. Capabilities from an earlier register call are no longer
        // reached through lookup(entity, cap).
        owner = CallerCapabilityHandles.register(key, shadow, shadowChecks, shadowMismatches, absent, caps);
        return this;
    }

    /** Registers further capabilities under this caller's key and returns their owner. */
    public CallerCapabilityHandles.Owner registerMore(Capability<?>... caps) {
        // This shares the shadow flag and counters, so checks and mismatches from every owner
        // under this key add up on this instance. It leaves this.owner untouched.
        return CallerCapabilityHandles.register(
                key, shadow, shadowChecks, shadowMismatches, absent, caps);
    }

    /** `entity.getCapability(cap)`, through the kept-handle fast path while it is enabled. */
    public <T> LazyOptional<T> lookup(Entity entity, Capability<T> cap) {
        // The volatile field is read once, so the null check and the call use the same owner.
        var owner = this.owner;
        return enabled && owner != null
                ? CallerCapabilityHandles.lookup(entity, cap, owner)
                : entity.getCapability(cap);
    }

    /** {@link #lookup} against an owner discovered at runtime. */
    public <T> LazyOptional<T> lookup(Entity entity, Capability<T> cap, CallerCapabilityHandles.Owner owner) {
        return enabled && owner != null
                ? CallerCapabilityHandles.lookup(entity, cap, owner)
                : entity.getCapability(cap);
    }
}
