/*
 * Suppresses repeated VSBlockEntity update packets by remembering, in a per-instance Snapshot, the
 * machine values and slot contents at the last packet built. The redirect in getUpdatePacket
 * returns null instead of a packet when SacrificerSync reports no change since that snapshot;
 * otherwise it builds the packet and captures a new snapshot. The m_5995_ hook compares the same
 * values whenever that tag is built and, on any difference, sets a must-send flag that forces the
 * next packet through. With SacrificerSync.LEO_SHADOW set, unchanged packets are still built and
 * passed with the stored tag to shadowCheck instead of being dropped.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerSync;

import com.leo.sanguine_networks.block.entity.VSBlockEntity;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.shadowsoffire.placebo.cap.ModifiableEnergyStorage;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.items.ItemStackHandler;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@SuppressWarnings("target")
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class LeoSacrificerSyncDedupMixin extends BlockEntity {
    @SuppressWarnings("rawtypes")
    protected LeoSacrificerSyncDedupMixin(BlockEntityType bons$leoSyncDedup$type, BlockPos bons$leoSyncDedup$pos, BlockState bons$leoSyncDedup$state) {
        super(bons$leoSyncDedup$type, bons$leoSyncDedup$pos, bons$leoSyncDedup$state);
    }

    /**
     * Machine state read for comparison and capture: energy is taken through getEnergyStored, and
     * slots through itemHandler and the capabilities.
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
     * Values and slots captured at the last packet this mixin let through. It is null until the
     * first capture, and it is cleared by the next packet request made while dedup is switched
     * off.
     */
    @Unique
    private SacrificerSync.Snapshot bons$sanguineLeoSyncSnapshot;

    /**
     * Set by the m_5995_ hook when live values differ from the snapshot. It forces one full send
     * and is cleared once a packet is captured.
     */
    @Unique
    private boolean bons$sanguineLeoSyncMustSend;

    /**
     * Tag of the last captured packet, kept only when LEO_SHADOW is on. It is handed to
     * shadowCheck together with the tag of a packet that would otherwise have been dropped.
     */
    @Unique
    private CompoundTag bons$sanguineLeoSyncShadowTag;

    // getUpdatePacket builds its packet with exactly one create call.
    @Redirect(
        method = "m_58483_()Lnet/minecraft/network/protocol/Packet;",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;m_195640_(Lnet/minecraft/world/level/block/entity/BlockEntity;)Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;"),
        require = 1,
        allow = 1
    )
    private ClientboundBlockEntityDataPacket bons$sanguineLeoSyncPacket(final BlockEntity entity) {
        // Dedup applies only to the exact VSBlockEntity class, so subclasses keep the stock
        // behaviour. The switch is read once here for the whole call.
        boolean enabled = SacrificerSync.leoDedupEnabled && ((Object) this).getClass() == VSBlockEntity.class;
        SacrificerSync.Snapshot snapshot = this.bons$sanguineLeoSyncSnapshot;
        boolean shadowCheck = false;

        if (enabled) {
            // A packet is skipped only when a snapshot exists, no forced send is pending, and both
            // the scalar values and the slots compare equal. valuesSame gets false as its second
            // argument here, where the relevant mixin passes true.
            if (snapshot != null
                && !this.bons$sanguineLeoSyncMustSend
                && SacrificerSync.valuesSame(
                snapshot,
                false,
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
                if (!SacrificerSync.LEO_SHADOW) {
                    // Without shadow mode, the unchanged packet is never built and null is
                    // returned. leftOut is given 2 here and 3 by the relevant mixin.
                    SacrificerSync.leftOut(2);
                    return null;
                }

                // In shadow mode the packet is still built and returned, and the snapshot stays as
                // it was.
                shadowCheck = true;
            }
        } else {
            // Drop the remembered snapshot while dedup is disabled.
            if (snapshot != null && !SacrificerSync.leoDedupEnabled) {
                snapshot = null;
                this.bons$sanguineLeoSyncSnapshot = null;
            }
        }

        // Built exactly as the redirected call would have built it, from the same block entity
        // argument.
        ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.m_195640_(entity);

        // Disabled calls leave the snapshot, the flag and the shadow tag untouched.
        if (!enabled) return packet;

        // The tag is read once and serves both the shadow comparison and the new snapshot.
        CompoundTag packetTag = packet.m_131708_();

        if (shadowCheck) {
            SacrificerSync.shadowCheck(
                "sanguinenetworks_leo_sync_dedup",
                this.bons$sanguineLeoSyncShadowTag,
                packetTag
            );

            // Shadow sends skip capture, so the stored snapshot and shadow tag keep describing the
            // last captured packet.
            return packet;
        }

        // Clearing the flag here means later m_5995_ calls compare against the values captured
        // just below.
        this.bons$sanguineLeoSyncMustSend = false;
        // The snapshot object is created once per block entity and refilled in place on later
        // sends.
        if (snapshot == null) snapshot = this.bons$sanguineLeoSyncSnapshot = new SacrificerSync.Snapshot();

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
            packetTag
        );

        // Refreshed only together with a new capture, so the shadow tag always comes from the same
        // send as the snapshot.
        if (SacrificerSync.LEO_SHADOW) this.bons$sanguineLeoSyncShadowTag = packetTag;

        return packet;
    }

    @ModifyReturnValue(
        method = "m_5995_()Lnet/minecraft/nbt/CompoundTag;",
        at = @At("RETURN")
    )
    private CompoundTag bons$sanguineLeoSyncTag(final CompoundTag tag) {
        SacrificerSync.Snapshot snapshot = this.bons$sanguineLeoSyncSnapshot;

        // With no snapshot, a forced send already pending, or dedup off, there is nothing to
        // compare, and the tag is returned as it came.
        if (snapshot == null || this.bons$sanguineLeoSyncMustSend || !SacrificerSync.leoDedupEnabled) return tag;

        // This hook never alters the tag; any mismatch only marks that the next getUpdatePacket
        // must build and capture a real packet. Example: energy rising from 500 to 600 after a
        // capture sets the flag, and the next packet is sent even if energy falls back to 500
        // before it is built.
        if (!SacrificerSync.valuesSame(
            snapshot,
            false,
            this.energyStorage.getEnergyStored(),
            this.catalystUses,
            this.maxCatalystUses,
            this.catalystMult,
            this.toProduce,
            this.progress,
            this.maxProgress,
            this.altarPos
        ) || !SacrificerSync.slotsSame(snapshot, this, this.getCapabilities(), this.itemHandler)) {
            this.bons$sanguineLeoSyncMustSend = true;
        }

        return tag;
    }
}
