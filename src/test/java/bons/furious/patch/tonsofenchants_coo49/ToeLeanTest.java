package bons.furious.patch.tonsofenchants_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;

import org.junit.jupiter.api.Test;

class ToeLeanTest {
    static final Attribute ARMOR = new Attribute("attribute.name.generic.armor");
    final AtomicInteger lookups = new AtomicInteger();

    Player player(boolean client) {
        Level level = new Level(client) {
        };
        return new Player() {
            @Override
            public Level m_9236_() {
                return level;
            }

            @Override
            public AttributeInstance m_21051_(Attribute attribute) {
                lookups.incrementAndGet();
                return attribute == ARMOR ? new AttributeInstance(ARMOR) : null;
            }
        };
    }

    @Test
    void playerTickHandlersRunOnlyAtTheEnd() {
        assertTrue(ToeLean.skipStartPhase(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player(false))));
        assertFalse(ToeLean.skipStartPhase(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player(false))));
        assertFalse(ToeLean.skipStartPhase(null));
    }

    @Test
    void frostbiteScansOnTheServerOnly() {
        assertFalse(ToeLean.frostbiteScan(player(true)));
        assertTrue(ToeLean.frostbiteScan(player(false)));
        ToeLean.frostbiteServerOnly = false;
        try {
            assertTrue(ToeLean.frostbiteScan(player(true)));
        } finally {
            ToeLean.frostbiteServerOnly = true;
        }
    }

    @Test
    void theAttributeIsLookedUpOnce() {
        Player player = player(false);
        assertNotNull(ToeLean.currentAttribute(player, ARMOR));
        assertNotNull(ToeLean.currentAttribute(player, new Attribute("attribute.name.generic.luck")));
        assertEquals(2, lookups.get());
    }

    @Test
    void anInstanceWithoutTheAccessorTakesTheStockRemoval() {
        AttributeModifier modifier = new AttributeModifier(UUID.randomUUID(), "vitality", 2, AttributeModifier.Operation.ADDITION);
        assertFalse(ToeLean.removeIsNoOp(new AttributeInstance(ARMOR), modifier));
        assertFalse(ToeLean.removeIsNoOp(null, modifier));
    }
}
