/*
 * Puts CapFallbacks in front of EndingLibrary's CommonProxy capability getters. A tail injection
 * into the static initializer passes the four static capability holders to CapFallbacks. Each
 * getter then asks CapFallbacks.present with its holder and an index from 0 to 3. A non-null
 * answer is cast to a Capability and queried on the entity directly; a null answer lets the
 * original getter run.
 */
package bons.furious.mixin.endinglibrary_coo49;

import bons.furious.patch.endinglibrary_coo49.CapFallbacks;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * EndingLibrary's capability holders are handed to {@link CapFallbacks} once the
 * proxy class is initialized. Each capability getter asks CapFallbacks for a
 * capability first and answers through it; without one, the original getter runs.
 *
 * @see CapFallbacks
 */
@Mixin(targets = "com.mega.endinglib.proxy.CommonProxy", remap = false)
public abstract class CommonProxyCapMixin {

    /**
     * Shadowed so the injected code reads the same static holders CommonProxy assigns. They are
     * passed once to capture and then, one per getter, to present.
     */
    @Shadow
    public static LazyOptional PLAYER_CAP;

    @Shadow
    public static LazyOptional LIVING_CAP;

    @Shadow
    public static LazyOptional ENTITY_CAP;

    @Shadow
    public static LazyOptional TEXT_CAP;

    /**
     * TAIL runs after the rest of the static initializer, so capture sees whatever it assigned to
     * the four holders.
     */
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void bons$endinglibrary_coo49Capture(final CallbackInfo ci) {
        CapFallbacks.capture(PLAYER_CAP, LIVING_CAP, ENTITY_CAP, TEXT_CAP);
    }

    @Inject(
        method = "getCameraCap(Lnet/minecraft/world/entity/player/Player;)Lcom/mega/endinglib/common/capability/EndingLibraryPlayerCapability;",
        at = @At("HEAD"),
        cancellable = true
    )
    private static void bons$endinglibrary_coo49CameraCap(
        final Player player,
        final CallbackInfoReturnable<Object> cir
    ) {
        // No capability from CapFallbacks: let the original getter run.
        final Object cap = CapFallbacks.present(PLAYER_CAP, 0);
        if (cap == null) return;
        // Setting a return value cancels the original. orElseThrow turns a capability absent on
        // this player into a NullPointerException instead of a null result.
        cir.setReturnValue(player
            .getCapability((Capability<Object>) cap)
            .orElseThrow(NullPointerException::new));
    }

    @WrapMethod(method = "getCameraCapOptional(Lnet/minecraft/world/entity/player/Player;)Lnet/minecraftforge/common/util/LazyOptional;")
    private static LazyOptional bons$endinglibrary_coo49CameraCapOptional(
        final Player player,
        final Operation<LazyOptional> original
    ) {
        final Object cap = CapFallbacks.present(PLAYER_CAP, 0);
        // Unlike getCameraCap, this form returns the LazyOptional as it is, so an absent
        // capability stays an empty optional.
        return cap == null ? original.call(player) : player.getCapability((Capability) cap);
    }

    @WrapMethod(method = "getLivingCapOptional(Lnet/minecraft/world/entity/LivingEntity;)Lnet/minecraftforge/common/util/LazyOptional;")
    private static LazyOptional bons$endinglibrary_coo49LivingCapOptional(
        final LivingEntity entity,
        final Operation<LazyOptional> original
    ) {
        // Index 1 matches LIVING_CAP's position as the second holder passed to capture. The
        // player, entity and text getters use 0, 2 and 3 the same way.
        final Object cap = CapFallbacks.present(LIVING_CAP, 1);
        return cap == null
            ? original.call(entity)
            : entity.getCapability((Capability) cap);
    }

    @WrapMethod(method = "getEntityCapOptional(Lnet/minecraft/world/entity/Entity;)Lnet/minecraftforge/common/util/LazyOptional;")
    private static LazyOptional bons$endinglibrary_coo49EntityCapOptional(
        final Entity entity,
        final Operation<LazyOptional> original
    ) {
        final Object cap = CapFallbacks.present(ENTITY_CAP, 2);
        return cap == null ? original.call(entity) : entity.getCapability((Capability) cap);
    }

    @WrapMethod(method = "getTextCapOptional(Lnet/minecraft/world/entity/Display$TextDisplay;)Lnet/minecraftforge/common/util/LazyOptional;")
    private static LazyOptional bons$endinglibrary_coo49TextCapOptional(
        final Display.TextDisplay display,
        final Operation<LazyOptional> original
    ) {
        final Object cap = CapFallbacks.present(TEXT_CAP, 3);
        // A TextDisplay is queried like any other entity. With no capability from CapFallbacks,
        // the original getTextCapOptional runs unchanged.
        return cap == null ? original.call(display) : display.getCapability((Capability) cap);
    }
}
