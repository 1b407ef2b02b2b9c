/*
 * Intercepts packet construction inside m_58483_ and compares the entity's synced fields and slots
 * with a Snapshot captured when the last packet was built. A match returns null instead of a
 * packet, unless shadow mode is on, in which case the packet is built and its tag is checked
 * against the last captured tag. The m_5995_ hook raises a must-send flag when live state differs
 * from the snapshot, so the next packet call skips the comparison. The snapshot belongs to one
 * entity and is dropped while dedup is disabled.
 */
package bons.furious.mixin.sanguinenetworks_coo49;

import bons.furious.patch.sanguinenetworks_coo49.SacrificerSync;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;
import com.luna.sanguine_networks.block.entity.VSBlockEntity;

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

/**
 * Drops the block-entity update packet when the synced values and slots are unchanged since the
 * last packet sent. In shadow mode the packet still goes out and is compared with the last one.
 */
@Mixin(value = VSBlockEntity.class, remap = false)
public abstract class SacrificerSyncDedupMixin extends BlockEntity {
    /**
     * These shadowed fields are read live on every comparison and capture.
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
     * Null until the first packet is captured; recaptured on every packet that is actually built
     * outside a shadow match.
     */
    @Unique
    private SacrificerSync.Snapshot bons$sanguineSyncSnapshot;

    /**
     * Set by the m_5995_ hook when live state drifts from the snapshot; it forces the next packet
     * through and is cleared once that packet is captured.
     */
    @Unique
    private boolean bons$sanguineSyncMustSend;

    /**
     * Tag of the last captured packet, stored only in shadow mode so shadowCheck has a baseline to
     * compare against.
     */
    @Unique
    private CompoundTag bons$sanguineSyncShadowTag;

    /**
     * Exists only to satisfy the BlockEntity superclass constructor required by the extends
     * clause.
     */
    protected SacrificerSyncDedupMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Redirect(
            method = "m_58483_()Lnet/minecraft/network/protocol/Packet;",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;m_195640_(Lnet/minecraft/world/level/block/entity/BlockEntity;)Lnet/minecraft/network/protocol/game/ClientboundBlockEntityDataPacket;"
            ),
            require = 1,
            allow = 1
    )
    private ClientboundBlockEntityDataPacket bons$sanguineSyncPacket(BlockEntity blockEntity) {
        // Dedup applies only while dedupEnabled is set and only to exact VSBlockEntity instances,
        // not subclasses.
        boolean applies = SacrificerSync.dedupEnabled && ((Object) this).getClass() == VSBlockEntity.class;
        SacrificerSync.Snapshot known = bons$sanguineSyncSnapshot;
        boolean shadowed = false;

        if (applies) {
            // Requires a snapshot, no flagged change, matching values and matching slots. The
            // false argument to valuesSame is where SacrificerSyncRelevantMixin passes true.
            if (known != null && !bons$sanguineSyncMustSend
                    && SacrificerSync.valuesSame(known, false,
                    energyStorage.getEnergyStored(), catalystUses, maxCatalystUses,
                    catalystMult, toProduce, progress, maxProgress, altarPos)
                    && SacrificerSync.slotsSame(known, this, getCapabilities(), itemHandler)) {
                if (!SacrificerSync.SHADOW) {
                    SacrificerSync.leftOut(0);
                    // A null return means no update packet for this call; the snapshot and
                    // must-send flag stay as they are.
                    return null;
                }
                // In shadow mode a match still sends the packet, but it is not recaptured, so the
                // stored shadow tag remains the baseline.
                shadowed = true;
            }
        } else if (known != null && !SacrificerSync.dedupEnabled) {
            // A disabled feature keeps no retained state.
            known = null;
            // Reached only when the feature itself is off; a subclass instance with dedup enabled
            // keeps its snapshot and just returns the built packet.
            bons$sanguineSyncSnapshot = null;
        }

        // Every path that did not return null above builds the packet here.
        ClientboundBlockEntityDataPacket packet = ClientboundBlockEntityDataPacket.m_195640_(blockEntity);

        if (!applies) {
            return packet;
        }

        // The tag read from the built packet is what capture stores and what shadowCheck compares,
        // so both reflect exactly what is being sent.
        CompoundTag tag = packet.m_131708_();

        if (shadowed) {
            SacrificerSync.shadowCheck("sanguinenetworks_sync_dedup", bons$sanguineSyncShadowTag, tag);
        } else {
            // A real send clears the flag and recaptures, so the next call compares against this
            // packet's state.
            bons$sanguineSyncMustSend = false;

            // The first send creates the snapshot lazily.
            if (known == null) {
                known = bons$sanguineSyncSnapshot = new SacrificerSync.Snapshot();
            }

            SacrificerSync.capture(known, energyStorage.getEnergyStored(), catalystUses,
                    maxCatalystUses, catalystMult, toProduce, progress, maxProgress,
                    altarPos, tag);

            if (SacrificerSync.SHADOW) {
                bons$sanguineSyncShadowTag = tag;
            }
        }

        return packet;
    }

    @ModifyReturnValue(
            method = "m_5995_()Lnet/minecraft/nbt/CompoundTag;",
            at = @At("RETURN")
    )
    private CompoundTag bons$sanguineSyncTag(CompoundTag tag) {
        // Nothing is flagged before the first capture, when a send is already forced, or when
        // dedup is off; the tag itself always passes through unchanged.
        SacrificerSync.Snapshot known = bons$sanguineSyncSnapshot;

        if (known == null || bons$sanguineSyncMustSend || !SacrificerSync.dedupEnabled) {
            return tag;
        }

        if (!SacrificerSync.valuesSame(known, false,
                energyStorage.getEnergyStored(), catalystUses, maxCatalystUses,
                catalystMult, toProduce, progress, maxProgress, altarPos)
                || !SacrificerSync.slotsSame(known, this, getCapabilities(), itemHandler)) {
            // Any value or slot difference makes the next m_58483_ call skip the match test once.
            bons$sanguineSyncMustSend = true;
        }

        return tag;
    }
}
