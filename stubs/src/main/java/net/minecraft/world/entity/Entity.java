// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.phys.Vec3;
import net.minecraft.core.BlockPos;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.AABB;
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

    /** tickCount */
    public int f_19797_;
    /** xo, yo, zo: the position at the start of the tick */
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;
    /** position */
    private Vec3 f_19825_ = new Vec3(0.0, 0.0, 0.0);

    /** getX */
    public final double m_20185_() {
        return f_19825_.f_82479_;
    }

    /** getY */
    public final double m_20186_() {
        return f_19825_.f_82480_;
    }

    /** getZ */
    public final double m_20189_() {
        return f_19825_.f_82481_;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return new BlockPos((int) Math.floor(m_20185_()), (int) Math.floor(m_20186_()), (int) Math.floor(m_20189_()));
    }

    private final UUID uuid = UUID.randomUUID();

    private final CompoundTag persistentData = new CompoundTag();

    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getType: the stand-in's entities carry no registered type. */
    public EntityType<?> m_6095_() {
        return null;
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        return bb;
    }

    /** Forge: the entity's persistent data tag. */
    public CompoundTag getPersistentData() {
        return persistentData;
    }

    /** Forge: the capability's instance on this entity; the stand-in attaches none. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability) {
        return LazyOptional.empty();
    }

    private final java.util.List<Entity> passengers = new java.util.ArrayList<>();

    /** getPassengers */
    public java.util.List<Entity> m_20197_() {
        return passengers;
    }

    /** isPushable */
    public boolean m_6094_() {
        return false;
    }

    /** push(Entity): movement is engine work, so nothing moves here. */
    public void m_7334_(Entity entity) {
    }
}
