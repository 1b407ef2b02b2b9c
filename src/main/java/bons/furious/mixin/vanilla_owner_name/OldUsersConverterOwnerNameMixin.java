/*
 * Wraps each UUID.fromString call in the owner-conversion method, so that OwnerNames.fromString
 * turns the saved owner string into a UUID, with the original parser handed along.
 */
package bons.furious.mixin.vanilla_owner_name;

import bons.furious.patch.vanilla_owner_name.OwnerNames;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.UUID;

import net.minecraft.server.players.OldUsersConverter;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * The owner read of a loaded animal: an owner name that is not a short player name is parsed with
 * UUID.fromString, which throws for the empty name of an animal saved without an owner.
 */
@Mixin(value = OldUsersConverter.class, remap = false)
public abstract class OldUsersConverterOwnerNameMixin {

    @WrapOperation(
            method = "m_11083_",
            at = @At(value = "INVOKE", target = "Ljava/util/UUID;fromString(Ljava/lang/String;)Ljava/util/UUID;")
    )
    private static UUID bons$ownerName(final String value, final Operation<UUID> original) {
        // The UUID returned here replaces the parse result. An exception thrown by OwnerNames, or
        // by the original parse it calls, leaves the conversion just as the plain throw would.
        return OwnerNames.fromString(value, original);
    }
}
