/*
 * Applies a second, cancel-based variant of the VSBlockEntity packet filter, switched by
 * SacrificerSync.leoRelevantEnabled and keeping its own snapshot and must-send flag apart from the
 * dedup mixin's. A head injection on getUpdatePacket returns null before any packet is built when
 * the live values and slots match the snapshot. A return hook captures a new snapshot from each
 * non-null packet returned. The m_5995_ hook raises the must-send flag on any difference.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerSync;

import com.leo.sanguine_networks.block.entity.VSBlockEntity;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.shadowsoffire.placebo.cap.ModifiableEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@SuppressWarnings("target")
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class LeoSacrificerSyncRelevantMixin extends BlockEntity {
    @SuppressWarnings("rawtypes")
    protected LeoSacrificerSyncRelevantMixin(BlockEntityType bons$leoSyncRelevant$type, BlockPos bons$leoSyncRelevant$pos, BlockState bons$leoSyncRelevant$state) {
        super(bons$leoSyncRelevant$type, bons$leoSyncRelevant$pos, bons$leoSyncRelevant$state);
    }

    /**
     * Machine state shared by the comparisons and the capture below.
     */
    @Shadow @Final
    private ItemStackHandler itemHandler;

    @Shadow
    private ModifiableEnergyStorage energyStorage;

    @Shadow
    private int catalystUses;

    @Shadow
    private int maxCatalystUses;

    @Shadow
    private int progress;

    @Shadow
    private int maxProgress;

    @Shadow
    private int toProduce;

    @Shadow
    private float catalystMult;

    @Shadow
    private BlockPos altarPos;

    /**
     * Baseline taken from the last packet returned with this filter on. It is null before the
     * first capture and after the filter is switched off.
     */
    @Unique
    private SacrificerSync.Snapshot bons$sanguineLeoRelevantSnapshot;

    /**
     * Raised by the m_5995_ hook on a detected change, and cleared in the return hook when a
     * packet is captured.
     */
    @Unique
    private boolean bons$sanguineLeoRelevantMustSend;

    @Inject(
        method = "m_58483_()Lnet/minecraft/network/protocol/Packet;",
        at = @At("HEAD"),
        cancellable = true
    )
    private void bons$sanguineLeoRelevantPacket(
        final CallbackInfoReturnable<Packet> callback
    ) {
        SacrificerSync.Snapshot snapshot = this.bons$sanguineLeoRelevantSnapshot;

        // Switching the filter off drops the snapshot at the next packet request, so turning it
        // back on starts with one unconditional send.
        if (!SacrificerSync.leoRelevantEnabled) {
            if (snapshot != null) this.bons$sanguineLeoRelevantSnapshot = null;

            return;
        }

        // Skips only for the exact VSBlockEntity class with a snapshot, no pending forced send,
        // and matching values and slots. valuesSame gets true as its second argument here, where
        // the dedup mixin passes false.
        if (snapshot != null
            && !this.bons$sanguineLeoRelevantMustSend
            && ((Object) this).getClass() == VSBlockEntity.class
            && SacrificerSync.valuesSame(
            snapshot,
            true,
            this.energyStorage.getEnergyStored(),
            this.catalystUses,
            this.maxCatalystUses,
            this.catalystMult,
            this.toProduce,
            this.progress,
            this.maxProgress,
            this.altarPos
        )
            && SacrificerSync.slotsSame(snapshot, this, this.getCapabilities(), this.itemHandler)) {
            // The skip is reported with leftOut(3), and null is returned before the original
            // method builds anything.
            SacrificerSync.leftOut(3);
            callback.setReturnValue(null);

            return;
        }
    }

    @ModifyReturnValue(
        method = "m_58483_()Lnet/minecraft/network/protocol/Packet;",
        at = @At("RETURN")
    )
    private Packet bons$sanguineLeoRelevantSent(final Packet packet) {
        // A null packet, such as the one the head hook returns, captures nothing, so a skipped
        // send leaves the baseline as it was.
        if (!SacrificerSync.leoRelevantEnabled
            || packet == null
            || ((Object) this).getClass() != VSBlockEntity.class) {
            return packet;
        }

        // Any packet that gets through, whether forced or changed, clears the flag and becomes the
        // new baseline.
        this.bons$sanguineLeoRelevantMustSend = false;
        SacrificerSync.Snapshot snapshot = this.bons$sanguineLeoRelevantSnapshot;

        // Created once per block entity and refilled in place afterwards.
        if (snapshot == null) snapshot = this.bons$sanguineLeoRelevantSnapshot = new SacrificerSync.Snapshot();

        // Captures from the packet as finally returned, reading its tag through
        // SacrificerSync.tagOf because only the general Packet type is known here.
        SacrificerSync.capture(
            snapshot,
            this.energyStorage.getEnergyStored(),
            this.catalystUses,
            this.maxCatalystUses,
            this.catalystMult,
            this.toProduce,
            this.progress,
            this.maxProgress,
            this.altarPos,
            SacrificerSync.tagOf(packet)
        );

        return packet;
    }

    @ModifyReturnValue(
        method = "m_5995_()Lnet/minecraft/nbt/CompoundTag;",
        at = @At("RETURN")
    )
    private CompoundTag bons$sanguineLeoRelevantTag(final CompoundTag tag) {
        SacrificerSync.Snapshot snapshot = this.bons$sanguineLeoRelevantSnapshot;

        // Nothing is compared until a snapshot exists; a forced send already pending or a disabled
        // filter also returns the tag unchanged.
        if (snapshot == null || this.bons$sanguineLeoRelevantMustSend || !SacrificerSync.leoRelevantEnabled) {
            return tag;
        }

        if (!SacrificerSync.valuesSame(
            snapshot,
            true,
            this.energyStorage.getEnergyStored(),
            this.catalystUses,
            this.maxCatalystUses,
            this.catalystMult,
            this.toProduce,
            this.progress,
            this.maxProgress,
            this.altarPos
        ) || !SacrificerSync.slotsSame(snapshot, this, this.getCapabilities(), this.itemHandler)) {
            // Only the flag changes here; the tag passes through untouched. The flag stays set
            // until the return hook captures the next packet sent.
            this.bons$sanguineLeoRelevantMustSend = true;
        }

        return tag;
    }
}
