/*
 * Puts one cancellable HEAD injector on the player tick handlers of seventeen enchantment classes,
 * seventeen method descriptors in all. Each call first asks ToeLean.skipStartPhase about the
 * event, and the handler body runs only when the answer is false. The injector is static, so every
 * matched target must be a static method whose only parameter is a PlayerTickEvent. The handlers
 * themselves are not changed; they simply return before any of their work on the cancelled phase.
 * Adding a handler means adding both its class to the target list and its descriptor to the method
 * list.
 */
package bons.furious.mixin.tonsofenchants_coo49;

import bons.furious.patch.tonsofenchants_coo49.ToeLean;

import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * The same injector is applied to every listed class, and each class is searched for the listed
 * method descriptors.
 */
@Mixin(targets = {
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.chest.Vitality",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.feet.HorseShoe",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.feet.LavaWalker",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.feet.Magnetize",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.feet.SwimmersBoots",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.head.FinalStand",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.head.Nutrition",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.head.enchNightVision",
        "com.deltajay.tonsofenchants.enchantments.ArmorEnchantments.head.enchWaterBreathing",
        "com.deltajay.tonsofenchants.enchantments.EEnchantments.EnhancedHandling",
        "com.deltajay.tonsofenchants.enchantments.Enchantments.BlessedItem",
        "com.deltajay.tonsofenchants.enchantments.Enchantments.Frostbite",
        "com.deltajay.tonsofenchants.enchantments.Enchantments.PraiseTheSun",
        "com.deltajay.tonsofenchants.enchantments.NegativeEnchantments.Decay",
        "com.deltajay.tonsofenchants.enchantments.NegativeEnchantments.Hunger",
        "com.deltajay.tonsofenchants.enchantments.NegativeEnchantments.Slowness",
        "com.deltajay.tonsofenchants.enchantments.NegativeEnchantments.Spilling"
}, remap = false)
public abstract class ToeTickEndOnlyMixin {
    // Player tick handlers fire on both tick phases; the phase ToeLean.skipStartPhase
    // reports is cancelled before the handler body runs.
    @Inject(
            method = {
                    "regen(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "horseShoe(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "lavaWalk(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "magnetize(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "swimFaster(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "checkIf(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "feedPlayer(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "seeNight(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "breatheWater(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "handleEnhancedHandling(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "makeHeal(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "doWhenFrostbit(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "repairArmor(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "decayDurability(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "handleSlowness(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V",
                    "spillItems(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V"
            },
            at = @At("HEAD"),
            cancellable = true,
            require = 1,
            allow = 1
    )
    private static void bons$tonsofenchantsCoo49TickEndOnly(TickEvent.PlayerTickEvent event,
                                                             CallbackInfo callback) {
        // Only skipStartPhase decides here; the phase is not read in this method. Example: if it
        // returns true for exactly one phase, seventeen handlers firing on two phases go from
        // thirty-four calls to seventeen per player tick.
        if (ToeLean.skipStartPhase(event)) {
            // Cancelling at HEAD of a void method returns at once, so none of the handler's side
            // effects happen for that event.
            callback.cancel();
        }
    }
}
