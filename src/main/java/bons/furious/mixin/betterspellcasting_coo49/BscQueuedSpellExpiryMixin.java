package bons.furious.mixin.betterspellcasting_coo49;

import bons.furious.patch.betterspellcasting_coo49.BscSpells;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraftforge.event.entity.living.LivingHurtEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;

/** Hands the combo entry removed in onLivingHurt to BscSpells together with the event and the combo map. */
@Mixin(targets = "net.kayn.better_spellcasting.event.AttackSpellHandler", remap = false)
public abstract class BscQueuedSpellExpiryMixin {

    /**
     * This is shadowed so BscSpells gets the same combo map the handler removes from.
     */
    @Shadow(remap = false) @Final private static ConcurrentHashMap serverCombo;

    /**
     * require and allow of 1 make the mixin fail to apply unless onLivingHurt has exactly one
     * remove call to wrap.
     */
    @WrapOperation(method = "onLivingHurt(Lnet/minecraftforge/event/entity/living/LivingHurtEvent;)V",
            at = @At(value = "INVOKE", target = "Ljava/util/concurrent/ConcurrentHashMap;remove(Ljava/lang/Object;)Ljava/lang/Object;"),
            require = 1, allow = 1)
    private static Object bons$betterspellcastingCoo49QueuedSpell(ConcurrentHashMap combos, Object uuid, Operation<Object> original, LivingHurtEvent event) {
        // The combo state is read before the removal takes the entry out of the combo map. The
        // removal's result, null when no entry existed, goes to BscSpells, and BscSpells' return
        // replaces it for the handler.
        Object combo = serverCombo.get(uuid);
        Object spell = original.call(combos, uuid);
        return BscSpells.queued(spell, uuid, event, combo == null ? Map.of() : Map.of(uuid, combo));
    }
}
