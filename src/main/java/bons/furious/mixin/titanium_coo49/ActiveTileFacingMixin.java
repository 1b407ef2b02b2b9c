/*
 * Replaces the body of Titanium's ActiveTile.getFacingDirection whenever TitaniumFacing.enabled is
 * set. In that case the result is TitaniumFacing.facing applied to the inherited f_58857_ and
 * f_58858_ fields, and the original method does not run. When the flag is clear, the original
 * method runs unchanged.
 */
package bons.furious.mixin.titanium_coo49;

import bons.furious.patch.titanium_coo49.TitaniumFacing;

import com.hrznstudio.titanium.block.tile.ActiveTile;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = ActiveTile.class, remap = false)
public abstract class ActiveTileFacingMixin extends BlockEntity {

    /**
     * The constructor exists so the class compiles against BlockEntity, whose inherited fields the
     * handler reads through this.
     */
    protected ActiveTileFacingMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    /**
     * require = 1 with allow = 1 makes loading fail unless exactly one injection point matches.
     */
    @Inject(
            method = "getFacingDirection()Lnet/minecraft/core/Direction;",
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private void bons$titaniumFacingSingleRead(CallbackInfoReturnable<Direction> callback) {
        if (TitaniumFacing.enabled)
            callback.setReturnValue(TitaniumFacing.facing(this.f_58857_, this.f_58858_));
    }
}
