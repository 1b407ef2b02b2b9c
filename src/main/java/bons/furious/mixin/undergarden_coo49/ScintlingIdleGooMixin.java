/*
 * Wraps the mob-griefing event query in the Scintling's tick so UndergardenScans.idleGriefing
 * decides its result, given the level, the entity, the wrapped call and this instance as a
 * ScintlingGooState. The mixin adds per-instance fields through that interface so the helper can
 * read and record the last goo attempt. The five fields are filled only together through the
 * attempt method, so position and tick always come from the same call.
 */
package bons.furious.mixin.undergarden_coo49;

import bons.furious.patch.undergarden_coo49.ScintlingGooState;
import bons.furious.patch.undergarden_coo49.UndergardenScans;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.entity.animal.Scintling;

/**
 * Routes the Scintling's mob-griefing check in its tick through
 * {@link UndergardenScans#idleGriefing}, and stores the position and tick of the last goo attempt
 * for it through {@link ScintlingGooState}.
 */
@Mixin(value = Scintling.class, remap = false)
public abstract class ScintlingIdleGooMixin implements ScintlingGooState {

    /**
     * False until the first attempt is recorded; no method here sets it back to false, so until
     * then the position and tick fields keep their default zeros.
     */
    @Unique private boolean bons$undergardenCoo49Tried;
    @Unique private double bons$undergardenCoo49X;
    @Unique private double bons$undergardenCoo49Y;
    @Unique private double bons$undergardenCoo49Z;
    /**
     * The tick value passed with the last attempt, stored as given.
     */
    @Unique private int bons$undergardenCoo49Tick;

    /**
     * require = 1 with allow = 1 means the tick must contain exactly one call to
     * getMobGriefingEvent for this wrap to apply.
     */
    @WrapOperation(method = "m_8107_()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraftforge/event/ForgeEventFactory;getMobGriefingEvent(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;)Z"),
            require = 1, allow = 1)
    private boolean bons$undergardenCoo49IdleGoo(Level level, Entity entity,
                                                 Operation<Boolean> original) {
        // The helper can run the real event query through original, or return a result without
        // running it.
        return UndergardenScans.idleGriefing(this, level, entity, original);
    }

    /**
     * Plain reads of the per-instance state, used through the ScintlingGooState interface.
     */
    @Override public boolean bons$undergardenCoo49GooTried() { return bons$undergardenCoo49Tried; }
    @Override public double bons$undergardenCoo49GooX() { return bons$undergardenCoo49X; }
    @Override public double bons$undergardenCoo49GooY() { return bons$undergardenCoo49Y; }
    @Override public double bons$undergardenCoo49GooZ() { return bons$undergardenCoo49Z; }
    @Override public int bons$undergardenCoo49GooTick() { return bons$undergardenCoo49Tick; }

    @Override
    public void bons$undergardenCoo49GooAttempt(double x, double y, double z, int tick) {
        // Each call overwrites the previous attempt entirely; only the latest one is kept.
        bons$undergardenCoo49Tried = true;
        bons$undergardenCoo49X = x;
        bons$undergardenCoo49Y = y;
        bons$undergardenCoo49Z = z;
        bons$undergardenCoo49Tick = tick;
    }
}
