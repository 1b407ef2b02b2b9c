/*
 * Wraps the balance handler's string-to-UUID method so that every call goes to SomakeUuids.uuid.
 * That method gets the source string and the original method as an Operation, which it may call or
 * skip.
 */
package bons.furious.mixin.somakespells_coo49;

import bons.furious.patch.somakespells_coo49.SomakeUuids;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.UUID;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "com.somakespells.event.AttributeBalanceHandler", remap = false)
public abstract class SomakeBalanceUuidMixin {
    @WrapMethod(method = "uuid(Ljava/lang/String;)Ljava/util/UUID;", remap = false)
    private static UUID bons$somakespellsCoo49Uuid(final String source, final Operation<UUID> original) {
        return SomakeUuids.uuid(source, original);
    }
}
