/*
 * Wraps the call to MiscUtil.getWorldForGlobalPos inside ModuleTarget.getItemHandler. When the
 * RouterHandlerFirst switch is on and the shadowed cached item capability is present, the world
 * lookup is skipped and null is handed back in its place. Otherwise the original lookup runs
 * unchanged.
 */
package bons.furious.mixin.modularrouters_coo49;

import bons.furious.patch.modularrouters_coo49.RouterHandlerFirst;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import me.desht.modularrouters.logic.ModuleTarget;

import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Skips the world lookup in ModuleTarget.getItemHandler while the cached
 * item capability is still present.
 */
@Mixin(value = ModuleTarget.class, remap = false)
public abstract class ModuleTargetHandlerMixin {

	/**
	 * Mirrors the target class's own cached capability field, which the wrapper reads before
	 * deciding whether to skip the lookup.
	 */
	@Shadow
	private LazyOptional<IItemHandler> cachedItemCap;

	/**
	 * require and allow of 1 make the mixin fail to apply unless exactly one matching call site is
	 * wrapped.
	 */
	@WrapOperation(method = "getItemHandler()Lnet/minecraftforge/common/util/LazyOptional;",
				   at = @At(value = "INVOKE", target = "Lme/desht/modularrouters/util/MiscUtil;getWorldForGlobalPos(Lnet/minecraft/core/GlobalPos;)Lnet/minecraft/server/level/ServerLevel;"),
				   require = 1, allow = 1)
	private ServerLevel bons$modularroutersHandlerFirst(GlobalPos pos, Operation<ServerLevel> original) {
		if (RouterHandlerFirst.enabled && cachedItemCap.isPresent()) {
			// acted is called only on the skipped path, once per lookup that is bypassed.
			RouterHandlerFirst.acted();
			return null;
		}

		// Falls through to the real world lookup when the switch is off or the cached capability
		// is absent.
		return original.call(pos);
	}

}
