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
import net.minecraftforge.common.capabilities.CapabilityProvider;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.util.RandomSource;

public abstract class Entity extends CapabilityProvider<Entity> implements EntityAccess {
    private static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();

    private int id = ENTITY_COUNTER.incrementAndGet();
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
        // Always null, since nothing here sets the level; the game gives an entity its level when
        // it is made.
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

    /** Forge: the entity's persistent data, made on first ask. */
    private CompoundTag persistentData;

    /**
     * Starts as an empty box at the origin; the game builds it from the dimensions when the entity
     * is made.
     */
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    /** getType */
    public EntityType<?> m_6095_() {
        return type;
    }

    /** getBoundingBox */
    public AABB m_20191_() {
        return bb;
    }

    /** Forge: the entity's persistent data tag. */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    /** dimensions */
    private EntityDimensions f_19815_ = new EntityDimensions(0.6F, 1.8F, false);

    /** pose */
    private Pose pose = Pose.STANDING;

    /** getDimensions(Pose): the type's size, the same for every pose here. */
    public EntityDimensions m_6972_(Pose pose) {
        // Always 0.6 by 1.8, whatever the type, unlike the game, which takes the size from the
        // entity type.
        return new EntityDimensions(0.6F, 1.8F, false);
    }

    /** getPose */
    public Pose m_20089_() {
        return pose;
    }

    /** getOnPos: the stand-in entity keeps no position, so it stands at the origin. */
    public BlockPos m_20097_() {
        return BlockPos.f_121853_;
    }

    /** isRemoved */
    public boolean m_213877_() {
        return removalReason != null;
    }

    /** discard */
    public void m_146870_() {
        m_142687_(Entity.RemovalReason.DISCARDED);
    }

    /** setBoundingBox */
    public final void m_20011_(net.minecraft.world.phys.AABB box) {
        bb = box;
    }

    /** setPos */
    public void m_6034_(double x, double y, double z) {
        // Only the position changes; the game's setPos also rebuilds the bounding box around it.
        f_19825_ = new Vec3(x, y, z);
    }

    /** isCrouching: poses are not modelled here. */
    public boolean m_6047_() {
        return false;
    }

    private EntityType<?> type;

    protected Entity() {
    }

    protected Entity(EntityType<?> type) {
        this.type = type;
    }

    /** getEyeY: the stand-in's eyes sit at the top of the box. */
    public double m_20188_() {
        return bb.f_82292_;
    }

    private Entity.RemovalReason removalReason;

    private int ticksFrozen;

    /** getTicksFrozen */
    public int m_146888_() {
        return ticksFrozen;
    }

    /** remove */
    public void m_142687_(Entity.RemovalReason reason) {
        removalReason = reason;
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

    /** getEntityData */
    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    /** isAlive: the stand-in's entities are never removed. */
    public boolean m_6084_() {
        // True even after m_142687_ sets a removal reason, unlike the game, where a removed entity
        // is not alive.
        return true;
    }

    /**
     * Seeded from the id, so entities with equal ids draw the same numbers, unlike the game's
     * freshly seeded source.
     */
    private final RandomSource random = RandomSource.m_216335_(id);

    /** position */
    public final Vec3 m_20182_() {
        return f_19825_;
    }

    /** getRandom */
    public RandomSource m_217043_() {
        return random;
    }

    /** setPos */
    public final void m_146884_(Vec3 pos) {
        f_19825_ = pos;
    }

    /** entityData */
    protected final SynchedEntityData f_19804_ = new SynchedEntityData();

    /** isPassenger: the stand-in's entities ride nothing. */
    public boolean m_20159_() {
        return false;
    }

    /** isVehicle: the stand-in's entities carry no passengers. */
    public boolean m_20160_() {
        return false;
    }

    /** canChangeDimensions */
    public boolean m_6072_() {
        return true;
    }

    /** getBbHeight: the height of the bounding box */
    public final float m_20206_() {
        // Read from the box, so 0 until a box is set, unlike the game, which returns the
        // dimensions' height.
        return (float) bb.m_82376_();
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

    /** getArmorSlots: an entity of its own wears nothing. */
    public Iterable<net.minecraft.world.item.ItemStack> m_6168_() {
        return java.util.List.of();
    }

    /** yRot */
    private float f_19857_;

    /** xRot */
    private float f_19858_;

    /** moveTo(x, y, z, yaw, pitch) */
    public void m_19890_(double x, double y, double z, float yaw, float pitch) {
        f_19825_ = new Vec3(x, y, z);
        f_19857_ = yaw;
        f_19858_ = pitch;
    }

    /** getYRot */
    public float m_146908_() {
        return f_19857_;
    }

    /** getXRot */
    public float m_146909_() {
        return f_19858_;
    }

    /** eyeHeight */
    private float f_19816_;

    /** getEyeHeight */
    public final float m_20192_() {
        // Always 0, as nothing sets the field; the game works it out from the pose and dimensions.
        return f_19816_;
    }

    /** reapplyPosition: puts the entity back at its position, with the box its dimensions give there. */
    protected void m_20090_() {
        m_6034_(f_19825_.f_82479_, f_19825_.f_82480_, f_19825_.f_82481_);
        m_20011_(m_142242_());
    }

    /** makeBoundingBox: the box of the entity's dimensions at its position. */
    protected AABB m_142242_() {
        return f_19815_.m_20393_(f_19825_);
    }

    /** isSpectator: only players can be spectators. */
    public boolean m_5833_() {
        return false;
    }

    /** distanceToSqr(Entity) */
    public double m_20280_(Entity other) {
        double dx = m_20185_() - other.m_20185_(), dy = m_20186_() - other.m_20186_(), dz = m_20189_() - other.m_20189_();
        return dx * dx + dy * dy + dz * dz;
    }

    private boolean noGravity;

    /** isNoGravity */
    public boolean m_20068_() {
        return noGravity;
    }

    /** setNoGravity */
    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    /** getStringUUID */
    public String m_20149_() {
        return uuid.toString();
    }

    /** setId */
    public void m_20234_(int id) {
        this.id = id;
    }

    /** Entities are equal when their ids are. */
    @Override
    public boolean equals(Object other) {
        return other instanceof Entity entity && entity.id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    /** getEyePosition(partialTick): between the last and the current position, at eye height. */
    public final Vec3 m_20299_(float partialTick) {
        double eye = m_20188_() - m_20186_();
        return new Vec3(f_19854_ + (m_20185_() - f_19854_) * partialTick,
                f_19855_ + (m_20186_() - f_19855_) * partialTick + eye,
                f_19856_ + (m_20189_() - f_19856_) * partialTick);
    }

    /** getViewVector(partialTick): the look direction from the rotation. */
    public Vec3 m_20252_(float partialTick) {
        // partialTick is ignored, unlike the game, which blends from the previous tick's rotation.
        float pitch = f_19858_ * ((float) Math.PI / 180F);
        float yaw = -f_19857_ * ((float) Math.PI / 180F);
        float cosYaw = (float) Math.cos(yaw), sinYaw = (float) Math.sin(yaw);
        float cosPitch = (float) Math.cos(pitch), sinPitch = (float) Math.sin(pitch);
        return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
    }

    /** horizontalCollision */
    public boolean f_19862_;

    /** getCommandSenderWorld */
    public Level m_20193_() {
        return m_9236_();
    }
}
