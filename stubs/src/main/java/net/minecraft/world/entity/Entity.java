// Stand-in for Minecraft's net.minecraft.world.entity.Entity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityAccess;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.AABB;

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

    /** getCapability: the stand-in attaches no capabilities. */
    public <T> net.minecraftforge.common.util.LazyOptional<T> getCapability(net.minecraftforge.common.capabilities.Capability<T> cap) {
        return net.minecraftforge.common.util.LazyOptional.empty();
    }

    private AABB boundingBox = new AABB(0, 0, 0, 0, 0, 0);

    /** getBoundingBox */
    public AABB m_20191_() {
        return boundingBox;
    }

    /** getX */
    public double m_20185_() {
        return (boundingBox.f_82288_ + boundingBox.f_82291_) / 2.0;
    }

    /** getEyeY: the stand-in's eyes sit at the top of the box. */
    public double m_20188_() {
        return boundingBox.f_82292_;
    }

    /** getZ */
    public double m_20189_() {
        return (boundingBox.f_82290_ + boundingBox.f_82293_) / 2.0;
    }
}
