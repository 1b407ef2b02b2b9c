/*
 * Wraps three operations in the static reloadJsonObjects: the datapack ListTag write to the world
 * variables, their syncData call, and InitialiseregistryProcedure.execute. Each wrapper passes its
 * arguments and the original Operation to the matching CosmosStart method. That method runs the
 * operation by calling it, or skips it by not calling it.
 */
package bons.furious.mixin.cosmichorizons_start;

import bons.furious.patch.cosmichorizons_start.CosmosStart;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.lointain.cosmos.network.CosmosModVariables;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.level.LevelAccessor;

import org.objectweb.asm.Opcodes;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The reload procedure's datapack assignment, sync and registry initialisation are routed through {@link CosmosStart},
 * which decides whether each one runs.
 */
@Mixin(targets = "net.lointain.cosmos.procedures.TestRestartProcedure$DatapackReloadProcedure", remap = false)
public abstract class DatapackReloadUnchangedMixin {

    /**
     * Targeting the PUTFIELD hands the wrapper the receiving object and the new value in place of
     * the field write. If assign is not called, the field keeps its previous ListTag.
     */
    @WrapOperation(method = "reloadJsonObjects",
            at = @At(value = "FIELD", opcode = Opcodes.PUTFIELD,
                    target = "Lnet/lointain/cosmos/network/CosmosModVariables$WorldVariables;datapack:Lnet/minecraft/nbt/ListTag;"),
            require = 1, allow = 1)
    private static void bons$sameData(
            CosmosModVariables.WorldVariables variables, ListTag datapack,
            Operation<Void> assign) {
        CosmosStart.assign(variables, datapack, assign);
    }

    /**
     * The syncData receiver and its argument arrive separately, and both must be passed back to
     * sync to reproduce the original call.
     */
    @WrapOperation(method = "reloadJsonObjects", require = 1, allow = 1,
            at = @At(value = "INVOKE",
                    target = "Lnet/lointain/cosmos/network/CosmosModVariables$WorldVariables;syncData(Lnet/minecraft/world/level/LevelAccessor;)V"))
    private static void bons$sameDataSync(
            CosmosModVariables.WorldVariables variables, LevelAccessor world,
            Operation<Void> sync) {
        CosmosStart.sync(variables, world, sync);
    }

    /**
     * execute is static, so only the world argument reaches the wrapper and is passed on.
     */
    @WrapOperation(method = "reloadJsonObjects", require = 1, allow = 1,
            at = @At(value = "INVOKE",
                    target = "Lnet/lointain/cosmos/procedures/InitialiseregistryProcedure;execute(Lnet/minecraft/world/level/LevelAccessor;)V"))
    private static void bons$sameDataInit(LevelAccessor world, Operation<Void> execute) {
        CosmosStart.init(world, execute);
    }

}
