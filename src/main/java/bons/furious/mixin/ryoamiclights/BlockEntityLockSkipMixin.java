/*
 * Replaces RyoamicLights.addLightSource and containsLightSource so that membership checks for
 * block-entity sources can skip the read lock until the first block-entity source has been added.
 * addLightSource calls containsLightSource first, then raises a volatile flag before taking the
 * write lock. A contains check that still sees the flag down therefore cannot miss a block entity
 * added through this method. Both methods return early for sources whose level fails the m_5776_
 * check.
 */
package bons.furious.mixin.ryoamiclights;

import bons.furious.patch.ryoamiclights.IdentityEquality;

import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.thinkingstudio.ryoamiclights.DynamicLightSource;
import org.thinkingstudio.ryoamiclights.DynamicLightsConfig;
import org.thinkingstudio.ryoamiclights.RyoamicLights;

@Mixin(value = RyoamicLights.class, remap = false)
public abstract class BlockEntityLockSkipMixin {
    @Shadow @Final
    public DynamicLightsConfig config;

    @Shadow
    @Final
    private Set<DynamicLightSource> dynamicLightSources;

    @Shadow
    @Final
    private ReentrantReadWriteLock lightSourcesLock;

    @Unique
    private volatile boolean bons$blockEntitySourceAdded;

    @Overwrite
    public void addLightSource(final DynamicLightSource source) {
        if (!source.ryoamicLights$getDynamicLightWorld().m_5776_()) return;
        if (!this.config.getDynamicLightsMode().isEnabled()) return;
        if (this.containsLightSource(source)) return;

        // Raised before the insert, so no reader can find the block entity in the set while still
        // seeing the flag down.
        if (source instanceof BlockEntity) this.bons$blockEntitySourceAdded = true;

        this.lightSourcesLock.writeLock().lock();
        this.dynamicLightSources.add(source);
        this.lightSourcesLock.writeLock().unlock();
    }

    @Overwrite
    public boolean containsLightSource(final DynamicLightSource source) {
        if (!source.ryoamicLights$getDynamicLightWorld().m_5776_()) return false;

        // Until a block entity has been added, an identity-compared block entity cannot be in
        // the set, so the read lock is skipped.
        if (!this.bons$blockEntitySourceAdded
            && source instanceof BlockEntity
            && IdentityEquality.holdsFor(source.getClass())) {
            // This shortcut applies only while the source's class passes
            // IdentityEquality.holdsFor; other block entities still take the locked path.
            return false;
        }

        // Every other case reads the set under the shared read lock, so concurrent contains checks
        // do not block each other but do wait for an add holding the write lock.
        this.lightSourcesLock.readLock().lock();
        var contains = this.dynamicLightSources.contains(source);
        this.lightSourcesLock.readLock().unlock();
        return contains;
    }
}
