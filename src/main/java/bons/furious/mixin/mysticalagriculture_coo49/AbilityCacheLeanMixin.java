/*
 * Lets AbilityCacheLean answer Mystical Agriculture's getCachedAbilities from the shadowed cache
 * map, using the same player key the original code uses. With the switch off, the original method
 * body runs unchanged.
 */
package bons.furious.mixin.mysticalagriculture_coo49;

import java.util.Map;
import java.util.Set;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = com.blakebr0.mysticalagriculture.api.lib.AbilityCache.class, remap = false)
public abstract class AbilityCacheLeanMixin {
    /**
     * Handed to AbilityCacheLean as is; the outer map is indexed by the player key passed
     * alongside it.
     */
    @Shadow @Final private Map<String, Map<String, Runnable>> cache;
    @Shadow private static String getPlayerKey(Player player) { throw new AssertionError(); }

    // when enabled, the player's cached abilities come from AbilityCacheLean instead of the original body
    @Inject(method = "getCachedAbilities(Lnet/minecraft/world/entity/player/Player;)Ljava/util/Set;",
            at = @At("HEAD"), cancellable = true, require = 1, allow = 1)
    private void bons$mysticalagricultureCachedAbilities(Player player, CallbackInfoReturnable<Set<String>> cir) {
        // setReturnValue on a cancellable HEAD injection ends the method there, so the original
        // body never runs while the switch is on.
        if (bons.furious.patch.mysticalagriculture_coo49.AbilityCacheLean.enabled)
            cir.setReturnValue(bons.furious.patch.mysticalagriculture_coo49.AbilityCacheLean.abilities(cache, getPlayerKey(player)));
    }
}
