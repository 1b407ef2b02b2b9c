// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.phys.Vec3;
import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class Entity implements EntityAccess {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private final int id = ENTITY_COUNTER.incrementAndGet();
    /** level */
    private Level f_19853_;
    /** wasOnFire */
    public boolean f_146810_;
    /** remainingFireTicks: idle at minus the fire immune ticks. */
    private int f_19831_ = -m_6101_();
    /** deltaMovement */
    private Vec3 f_19827_ = new Vec3(0.0, 0.0, 0.0);

    /** getId */
    @Override
    public int m_19879_() {
        return id;
    }

    /** level() */
    public Level m_9236_() {
        return f_19853_;
    }

    /** move: the stand-in world has no blocks to collide with or to catch fire from. */
    public void m_6478_(MoverType type, Vec3 motion) {
    }

    /** getRemainingFireTicks */
    public int m_20094_() {
        return f_19831_;
    }

    /** setRemainingFireTicks */
    public void m_7311_(int ticks) {
        f_19831_ = ticks;
    }

    /** getFireImmuneTicks */
    protected int m_6101_() {
        return 1;
    }

    /** getDeltaMovement */
    public Vec3 m_20184_() {
        return f_19827_;
    }

    /** setDeltaMovement */
    public void m_20256_(Vec3 motion) {
        f_19827_ = motion;
    }

    /** Forge's ForgeData, made on first ask. */
    private CompoundTag persistentData;
    private Entity.RemovalReason removalReason;
    private int ticksFrozen;

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** No capability is attached to the stand-in's entities. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return LazyOptional.empty();
    }

    /** getTicksFrozen */
    public int m_146888_() {
        return ticksFrozen;
    }

    /** remove */
    public void m_142687_(Entity.RemovalReason reason) {
        removalReason = reason;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** getRemovalReason */
    public Entity.RemovalReason m_146911_() {
        return removalReason;
    }

    public enum RemovalReason {
        KILLED(true), DISCARDED(true), UNLOADED_TO_CHUNK(false), UNLOADED_WITH_PLAYER(false), CHANGED_DIMENSION(false);

        private final boolean destroy;

        RemovalReason(boolean destroy) {
            this.destroy = destroy;
        }

        /** shouldDestroy */
        public boolean m_146965_() {
            return destroy;
        }
    }
}
