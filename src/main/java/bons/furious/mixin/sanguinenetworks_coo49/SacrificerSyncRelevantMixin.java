/*
 * Keeps a Snapshot per entity of synced values and slots, captured from each non-null packet that
 * m_58483_ returns. At the head of m_58483_ the method is cancelled with a null result when four
 * conditions hold: a snapshot exists, no change was flagged, the entity is exactly VSBlockEntity,
 * and valuesSame in its true mode plus slotsSame both hold. The m_5995_ hook sets a must-send flag
 * when those comparisons fail, and the flag clears once the next packet is captured.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerSync;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.luna.sanguine_networks.block.entity.VSBlockEntity;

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

/**
 * Cancels the update packet at its head when only values outside the relevant set changed since
 * the last packet sent.
 */
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class SacrificerSyncRelevantMixin extends BlockEntity {
    /**
     * These shadowed fields are read live for each comparison and capture.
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
     * Null until the first non-null packet is captured, then recaptured after every later one.
     */
    @Unique
    private SacrificerSync.Snapshot bons$sanguineRelevantSnapshot;

    /**
     * Set by the m_5995_ hook on a detected difference; the next head check then lets the packet
     * through.
     */
    @Unique
    private boolean bons$sanguineRelevantMustSend;

    protected SacrificerSyncRelevantMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Inject(
            method = "m_58483_()Lnet/minecraft/network/protocol/Packet;",
            at = @At("HEAD"),
            cancellable = true
    )
    private void bons$sanguineRelevantPacket(CallbackInfoReturnable<Packet> cir) {
        SacrificerSync.Snapshot known = bons$sanguineRelevantSnapshot;

        // When the feature is disabled, the snapshot is cleared and the original method runs; the
        // must-send flag is left as it was.
        if (!SacrificerSync.relevantEnabled) {
            if (known != null) {
                bons$sanguineRelevantSnapshot = null;
            }

            return;
        }

        // Passing true makes valuesSame compare only the relevant set, so a change limited to
        // other values still counts as unchanged.
        if (known != null && !bons$sanguineRelevantMustSend
                && ((Object) this).getClass() == VSBlockEntity.class
                && SacrificerSync.valuesSame(known, true,
                energyStorage.getEnergyStored(), catalystUses, maxCatalystUses,
                catalystMult, toProduce, progress, maxProgress, altarPos)
                && SacrificerSync.slotsSame(known, this, getCapabilities(), itemHandler)) {
            SacrificerSync.leftOut(1);
            // Returns null instead of a packet and leaves the snapshot as it is.
            cir.setReturnValue(null);
            return;
        }
    }

    @ModifyReturnValue(
            method = "m_58483_()Lnet/minecraft/network/protocol/Packet;",
            at = @At("RETURN")
    )
    private Packet bons$sanguineRelevantSent(Packet packet) {
        // A null packet or a subclass instance leaves both the snapshot and the flag untouched.
        if (!SacrificerSync.relevantEnabled
                || packet == null
                || ((Object) this).getClass() != VSBlockEntity.class) {
            return packet;
        }

        // Every packet that gets through clears the flag and recaptures; the first one also
        // creates the snapshot.
        bons$sanguineRelevantMustSend = false;
        SacrificerSync.Snapshot known = bons$sanguineRelevantSnapshot;

        if (known == null) {
            known = bons$sanguineRelevantSnapshot = new SacrificerSync.Snapshot();
        }

        // The tag is taken from the packet through tagOf, so the capture matches what was actually
        // sent.
        SacrificerSync.capture(known, energyStorage.getEnergyStored(), catalystUses,
                maxCatalystUses, catalystMult, toProduce, progress, maxProgress,
                altarPos, SacrificerSync.tagOf(packet));
        return packet;
    }

    @ModifyReturnValue(
            method = "m_5995_()Lnet/minecraft/nbt/CompoundTag;",
            at = @At("RETURN")
    )
    private CompoundTag bons$sanguineRelevantTag(CompoundTag tag) {
        SacrificerSync.Snapshot known = bons$sanguineRelevantSnapshot;

        // Nothing to compare before the first capture, while a send is already forced, or when the
        // feature is off.
        if (known == null || bons$sanguineRelevantMustSend || !SacrificerSync.relevantEnabled) {
            return tag;
        }

        // Uses the same true-mode comparison as the head check, so only changes that check would
        // notice raise the flag.
        if (!SacrificerSync.valuesSame(known, true,
                energyStorage.getEnergyStored(), catalystUses, maxCatalystUses,
                catalystMult, toProduce, progress, maxProgress, altarPos)
                || !SacrificerSync.slotsSame(known, this, getCapabilities(), itemHandler)) {
            bons$sanguineRelevantMustSend = true;
        }

        return tag;
    }
}
