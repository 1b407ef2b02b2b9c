/*
 * Intercepts the ClientLevel.m_6249_ call in the handler's onPlayerTick. That call takes a source
 * entity, a box and a predicate and returns a list, and the handler receives
 * LsDriftClient.driftSearch's list in its place.
 */
package bons.furious.mixin.legendaryspellbooks_coo49;

import bons.furious.patch.legendaryspellbooks_coo49.LsDriftClient;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

// Hands the Flameborn Drift sweep's entity search in `FlamebornDriftSpellHandler.onPlayerTick`
// to LsDriftClient's scan gate.
@Mixin(targets = "dev.higurashi.legendary_spellbooks.common.effects.handler.FlamebornDriftSpellHandler", remap = false)
public abstract class LsDriftScanGateMixin {

    /**
     * The target is matched by full descriptor, so a call with other argument types is not
     * wrapped. With require = 0, a handler class lacking this call still loads and its search runs
     * as is.
     */
    @WrapOperation(method = "onPlayerTick(Lnet/minecraftforge/event/TickEvent$PlayerTickEvent;)V", at = @At(value = "INVOKE", target = "Lnet/minecraft/client/multiplayer/ClientLevel;m_6249_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;Ljava/util/function/Predicate;)Ljava/util/List;"), require = 0)
    private static List bons$legendaryspellbooksCoo49DriftSearch(ClientLevel level, Entity source, AABB aabb, Predicate predicate, Operation<List> original) {
        // The level, source entity, box and predicate go through unchanged along with the original
        // call, so driftSearch can still run the stock search.
        return LsDriftClient.driftSearch(level, source, aabb, predicate, original);
    }
}
