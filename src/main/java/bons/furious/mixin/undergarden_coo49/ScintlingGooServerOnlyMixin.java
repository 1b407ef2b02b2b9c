/*
 * Puts UndergardenScans.gooGriefing between the Scintling's tick and Forge's mob griefing event
 * query, handing it the level, the entity and the original call.
 */
package bons.furious.mixin.undergarden_coo49;

import bons.furious.patch.undergarden_coo49.UndergardenScans;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

import quek.undergarden.entity.animal.Scintling;

/** Routes the Scintling's goo griefing test in its tick through {@link UndergardenScans#gooGriefing}. */
@Mixin(value = Scintling.class, remap = false)
public abstract class ScintlingGooServerOnlyMixin {
    /**
     * require = 1 and allow = 1 make the mixin fail to apply unless the tick holds exactly one
     * such call, so a changed Scintling class is caught at load rather than silently skipped or
     * wrapped twice.
     */
    @WrapOperation(method = "m_8107_()V",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraftforge/event/ForgeEventFactory;getMobGriefingEvent(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/Entity;)Z"),
            require = 1, allow = 1)
    private boolean bons$undergardenCoo49GooServerOnly(Level level, Entity entity, Operation<Boolean> original) {
        // The boolean returned here is the value the tick uses as the griefing result.
        return UndergardenScans.gooGriefing(level, entity, original);
    }
}
