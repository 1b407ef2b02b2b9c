/*
 * Tests the guard that stops Mowzie's Mobs capabilities from being attached twice to one entity.
 * MowzieAttachDedupe.alreadyAttached inspects the providers already on an AttachCapabilitiesEvent,
 * and the mixin handler bons$skipSecondCopy cancels its CallbackInfo when that check says yes. The
 * attached helper builds an event that already carries the frozen and last_damage providers, the
 * state a second attach would meet.
 */
package bons.furious.patch.mowziesmobs_attach_c49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.mowziesmobs_attach_c49.MowzieAttachDedupeMixin;

import com.bobmowzie.mowziesmobs.server.capability.AbilityCapability;
import com.bobmowzie.mowziesmobs.server.capability.FrozenCapability;
import com.bobmowzie.mowziesmobs.server.capability.LivingCapability;
import com.bobmowzie.mowziesmobs.server.capability.PlayerCapability;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

class AttachDedupeTest {
    /**
     * Registers FrozenProvider and LivingProvider under the mowziesmobs frozen and last_damage
     * keys, the pair that marks a living entity as already done.
     */
    static AttachCapabilitiesEvent<Entity> attached(Entity entity) {
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, entity);
        event.addCapability(new ResourceLocation("mowziesmobs", "frozen"), new FrozenCapability.FrozenProvider());
        event.addCapability(new ResourceLocation("mowziesmobs", "last_damage"), new LivingCapability.LivingProvider());
        return event;
    }

    @Test
    void aSecondAttachToTheSameEventIsCancelled() throws Exception {
        // The handler is private, so it is looked up by name and parameter types and invoked as a
        // static method with a null receiver.
        Method attach = MowzieAttachDedupeMixin.class.getDeclaredMethod("bons$skipSecondCopy", AttachCapabilitiesEvent.class, CallbackInfo.class);
        attach.setAccessible(true);
        // The true argument makes the CallbackInfo cancellable, so the handler is able to cancel
        // it.
        CallbackInfo first = new CallbackInfo("attachEntityCapability", true);
        // An event with no providers yet is a first attach, which must go through.
        attach.invoke(null, new AttachCapabilitiesEvent<Entity>(Entity.class, new LivingEntity() {
        }), first);
        assertFalse(first.isCancelled());
        CallbackInfo second = new CallbackInfo("attachEntityCapability", true);
        attach.invoke(null, attached(new LivingEntity() {
        }), second);
        assertTrue(second.isCancelled());
    }

    @Test
    void playersNeedTheirOwnProvidersAndOnlyTheExactClassesCount() {
        Player player = new Player() {
        };
        AttachCapabilitiesEvent<Entity> event = attached(player);
        // A player with only the living pair is not done yet: the player and ability providers are
        // also needed before alreadyAttached says true.
        assertFalse(MowzieAttachDedupe.alreadyAttached(event));
        event.addCapability(new ResourceLocation("mowziesmobs", "player"), new PlayerCapability.PlayerProvider());
        event.addCapability(new ResourceLocation("mowziesmobs", "ability"), new AbilityCapability.AbilityProvider());
        assertTrue(MowzieAttachDedupe.alreadyAttached(event));
        AttachCapabilitiesEvent<Entity> other = new AttachCapabilitiesEvent<>(Entity.class, new LivingEntity() {
        });
        // An anonymous subclass of FrozenProvider does not count, since only the exact provider
        // classes are matched.
        other.addCapability(new ResourceLocation("mowziesmobs", "frozen"), new FrozenCapability.FrozenProvider() {
        });
        other.addCapability(new ResourceLocation("mowziesmobs", "last_damage"), new LivingCapability.LivingProvider());
        assertFalse(MowzieAttachDedupe.alreadyAttached(other));
        // A plain Entity that is not a LivingEntity is not reported as attached, even with both
        // providers present.
        assertFalse(MowzieAttachDedupe.alreadyAttached(attached(new Entity() {
        })));
        // Turned off, the check answers false even for a complete living entity; finally restores
        // the shared flag.
        MowzieAttachDedupe.enabled = false;
        try {
            assertFalse(MowzieAttachDedupe.alreadyAttached(attached(new LivingEntity() {
            })));
        } finally {
            MowzieAttachDedupe.enabled = true;
        }
    }
}
