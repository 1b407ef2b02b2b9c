/*
 * Adds a miss cache to the fallback manager's resource-stack lookup, and exposes its entry list,
 * miss set and a stored verdict through RsStackViews.Fallback. A lookup runs plainly unless
 * ResourceStackMisses is enabled and finds this stack cacheable. In that case an id whose lookup
 * returned an empty list is recorded, and later lookups of that id go to ResourceStackMisses.hit.
 */
package bons.furious.mixin.vanilla_resource_stack_c49;

import bons.furious.patch.vanilla_resource_stack_c49.ResourceStackMisses;
import bons.furious.patch.vanilla_resource_stack_c49.RsStackViews;

import com.llamalad7.mixinextras.injector.ModifyExpressionValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.FallbackResourceManager;
import net.minecraft.server.packs.resources.Resource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The fallback stack as a {@link RsStackViews.Fallback}: resource-stack lookups that found nothing while
 * the stack is cacheable are remembered and answered through {@link ResourceStackMisses#hit}.
 */
@Mixin(value = FallbackResourceManager.class, remap = false)
public abstract class FallbackResourceManagerMissCacheMixin implements RsStackViews.Fallback {

    /** The stack's entry list, taken where the constructor creates it. */
    @Unique
    private List<?> bons$entries;

    /**
     * A concurrent key set, so adds and reads from different threads need no lock. Nothing here
     * removes entries; the whole set is handed out by bons$rsStackC49Misses.
     */
    @Unique
    private final Set<ResourceLocation> bons$misses = ConcurrentHashMap.newKeySet();

    /**
     * Starts at 0. This class only stores and returns it; volatile, so a verdict set on one thread
     * is read by others.
     */
    @Unique
    private volatile int bons$verdict;

    /**
     * No ordinal is given, so every Lists.newArrayList() result in the constructor is stored in
     * turn. The list is returned unchanged, so the field and the manager share one list object and
     * later additions show up here.
     */
    @ModifyExpressionValue(
            method = "<init>",
            at = @At(value = "INVOKE", target = "Lcom/google/common/collect/Lists;newArrayList()Ljava/util/ArrayList;")
    )
    private ArrayList<?> bons$keepEntries(final ArrayList<?> entries) {
        bons$entries = entries;
        return entries;
    }

    @WrapMethod(method = "m_213829_")
    private List<Resource> bons$resourceStack(final ResourceLocation id, final Operation<List<Resource>> original) {
        // Both conditions are checked on every call, so a change takes effect at once. Misses
        // recorded earlier stay in the set but are not consulted while either check fails.
        if (!ResourceStackMisses.enabled || !ResourceStackMisses.cacheable(this)) {
            return original.call(id);
        }
        // Example: the first lookup of an id returns an empty list and the id is added; a second
        // lookup of the same id goes straight to hit with the original call and the id.
        if (bons$misses.contains(id)) {
            return ResourceStackMisses.hit(original, id);
        }
        final List<Resource> found = original.call(id);
        // Only empty results are recorded. A non-empty list is returned and not kept.
        if (found.isEmpty()) {
            bons$misses.add(id);
        }
        return found;
    }

    @Override
    public List<?> bons$rsStackC49Entries() {
        return bons$entries;
    }

    @Override
    public Set<ResourceLocation> bons$rsStackC49Misses() {
        return bons$misses;
    }

    @Override
    public int bons$rsStackC49Verdict() {
        return bons$verdict;
    }

    @Override
    public void bons$rsStackC49SetVerdict(final int verdict) {
        bons$verdict = verdict;
    }
}
