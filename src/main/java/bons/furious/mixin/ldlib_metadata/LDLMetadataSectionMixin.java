package bons.furious.mixin.ldlib_metadata;

import bons.furious.patch.ldlib_metadata.LdlibMetadata;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.lowdragmc.lowdraglib.client.model.custommodel.LDLMetadataSection;

import java.util.Optional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Routes the second `Optional.get()` in LDLib's `getMetadata` through
// LdlibMetadata.section. `require = 0`: if the call is not found, the stock
// lookup runs unchanged.
@Mixin(value = LDLMetadataSection.class, remap = false)
public abstract class LDLMetadataSectionMixin {

	/**
	 * `ordinal = 1` picks the second `get()` call only; the first still runs stock. With `require
	 * = 0`, a missing match loads silently and changes nothing.
	 */
	@WrapOperation(method = "getMetadata(Lnet/minecraft/resources/ResourceLocation;)Lcom/lowdragmc/lowdraglib/client/model/custommodel/LDLMetadataSection;", at = @At(value = "INVOKE", target = "Ljava/util/Optional;get()Ljava/lang/Object;", ordinal = 1), require = 0)
	private static Object bons$sectionOrMissing(Optional<?> optional, Operation<Object> original) {
		// The Optional and the stock `get` are both handed over, so LdlibMetadata decides whether
		// `get()` runs.
		return LdlibMetadata.section(optional, original);
	}
}
