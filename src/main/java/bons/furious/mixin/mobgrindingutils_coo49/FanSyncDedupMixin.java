package bons.furious.mixin.mobgrindingutils_coo49;

import bons.furious.patch.mobgrindingutils_coo49.FanSync;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import mob_grinding_utils.tile.TileEntityFan;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.Container;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Returns null for update packets while the render box, bounds and inventory still match the last
 * snapshot. Every 20th unchanged request is still built and sent.
 */
@Mixin(value = TileEntityFan.class, remap = false)
public abstract class FanSyncDedupMixin extends BlockEntity {

    @Shadow public boolean showRenderBox;
    @Shadow float xPos;
    @Shadow float yPos;
    @Shadow float zPos;
    @Shadow float xNeg;
    @Shadow float yNeg;
    @Shadow float zNeg;

    @Unique private FanSync.Snapshot bons$mobgrindingutilsFanSnapshot;
    @Unique private boolean bons$mobgrindingutilsFanMustSend;
    @Unique private boolean bons$mobgrindingutilsFanBuilding;
    @Unique private CompoundTag bons$mobgrindingutilsFanShadowTag;
    @Unique private int bons$mobgrindingutilsFanQuiet;
    /**
     * With no level the tick also reads as Long.MIN_VALUE, so every request then counts as a
     * repeat in the same tick and is never skipped.
     */
    @Unique private long bons$mobgrindingutilsFanAsked = Long.MIN_VALUE;
    @Unique private boolean bons$mobgrindingutilsFanOwn;

    protected FanSyncDedupMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @WrapMethod(method = "getUpdatePacket()Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;")
    private ClientboundBlockEntityDataPacket bons$mobgrindingutilsFanPacket(Operation<ClientboundBlockEntityDataPacket> original) {
        // Nothing here ever clears this flag, so once set the fan keeps its own packets for good.
        if (bons$mobgrindingutilsFanOwn) {
            return original.call();
        }

        if (!FanSync.enabled) {
            // Drop the snapshot so a later re-enable starts from scratch.
            this.bons$mobgrindingutilsFanSnapshot = null;
            return original.call();
        }

        // Fans that are not plain keep the packet the fan itself produces from now on.
        if (!FanSync.blockEntityPlain(this, this.getCapabilities())) {
            this.bons$mobgrindingutilsFanOwn = true;
            this.bons$mobgrindingutilsFanSnapshot = null;
            return original.call();
        }

        Container inventory = (Container) this;
        FanSync.Snapshot snapshot = this.bons$mobgrindingutilsFanSnapshot;
        long tick = this.f_58857_ == null ? Long.MIN_VALUE : this.f_58857_.m_46467_();
        // True when a packet was already asked for in this same game tick.
        boolean repeatThisTick = tick == this.bons$mobgrindingutilsFanAsked;
        this.bons$mobgrindingutilsFanAsked = tick;

        if (snapshot != null && !this.bons$mobgrindingutilsFanMustSend
            && FanSync.unchanged(snapshot, this.showRenderBox, this.xPos, this.yPos, this.zPos, this.xNeg, this.yNeg, this.zNeg, inventory)) {

            // In shadow mode an unchanged packet is still sent; its tag is only compared with the
            // tag of the last packet built here.
            if (FanSync.SHADOW) {
                var packet = original.call();
                FanSync.shadowCheck(this.bons$mobgrindingutilsFanShadowTag, FanSync.tagOf(packet));
                return packet;
            }

            // Skip an unchanged update unless it is a repeat within the same tick, or 20 have been skipped in a row.
            if (!repeatThisTick && ++this.bons$mobgrindingutilsFanQuiet < FanSync.REFRESH) {
                FanSync.leftOut();
                return null;
            }
        }

        // Stacks that are not plain drop the snapshot, so the next request takes the full path
        // again instead of being skipped.
        if (!FanSync.stacksPlain(inventory)) {
            this.bons$mobgrindingutilsFanSnapshot = null;
            return original.call();
        }

        // Marks the tag request below as our own, so the tag hook leaves it alone.
        this.bons$mobgrindingutilsFanBuilding = true;
        ClientboundBlockEntityDataPacket packet;
        try {
            packet = ClientboundBlockEntityDataPacket.m_195640_(this);
        } finally {
            this.bons$mobgrindingutilsFanBuilding = false;
        }
        // After a send the count restarts: the next 19 unchanged requests return null and the 20th
        // is built.
        this.bons$mobgrindingutilsFanQuiet = 0;

        // A packet built for a repeat request in the same tick forces the next one to be sent too.
        this.bons$mobgrindingutilsFanMustSend = repeatThisTick;

        if (snapshot == null) {
            snapshot = this.bons$mobgrindingutilsFanSnapshot = new FanSync.Snapshot();
        }
        // A failed capture leaves no snapshot, so the next request is built in full.
        if (!FanSync.capture(snapshot, this.showRenderBox, this.xPos, this.yPos, this.zPos, this.xNeg, this.yNeg, this.zNeg, inventory)) {
            this.bons$mobgrindingutilsFanSnapshot = null;
        }
        if (FanSync.SHADOW) {
            this.bons$mobgrindingutilsFanShadowTag = FanSync.tagOf(packet);
        }
        return packet;
    }

    /**
     * Every path returns the tag unchanged; the hook only marks the next packet as one that must
     * go out.
     */
    @ModifyReturnValue(method = "m_5995_()Lnet/minecraft/nbt/CompoundTag;", at = @At("RETURN"))
    private CompoundTag bons$mobgrindingutilsFanTag(CompoundTag tag) {
        var snapshot = this.bons$mobgrindingutilsFanSnapshot;
        // Reads made while this class builds its own packet, or when a send is already forced,
        // need no check.
        if (snapshot == null || this.bons$mobgrindingutilsFanBuilding || this.bons$mobgrindingutilsFanMustSend || !FanSync.enabled) {
            return tag;
        }

        // The tag was read from elsewhere; if the fan no longer matches the snapshot, the next packet must go out.
        if (!FanSync.blockEntityPlain(this, this.getCapabilities())
            || !FanSync.unchanged(snapshot, this.showRenderBox, this.xPos, this.yPos, this.zPos, this.xNeg, this.yNeg, this.zNeg, (Container) this)) {
            this.bons$mobgrindingutilsFanMustSend = true;
            return tag;
        }

        return tag;
    }
}
