/*
 * Runs HealScanGate through one session in order, because its state is static and lasts across
 * steps. decide answers SHIPPED when switched off or when the shield registry object holds
 * nothing. It answers PLAYERS until the watch hook and a completed player tracking have run, and
 * NONE while no player in the level uses the shield. A failed tracking makes the gate step aside
 * for the rest of the session.
 */
package bons.furious.patch.compositematerial_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

class HealScanGateTest {
    static final Item SHIELD = new Item();

    /** A player in the level, holding and using the item given (null: nothing). */
    static ServerPlayer player(ServerLevel level, Item using) {
        // m_21211_ and the off-hand slot give a stack of the item, and m_6117_ is true only when
        // an item is given.
        ServerPlayer player = new ServerPlayer() {
            @Override
            public Level m_9236_() {
                return level;
            }

            @Override
            public ItemStack m_21211_() {
                return new ItemStack(using);
            }

            @Override
            public boolean m_6117_() {
                return using != null;
            }

            @Override
            public ItemStack m_6844_(EquipmentSlot slot) {
                return new ItemStack(slot == EquipmentSlot.OFFHAND ? using : null);
            }
        };
        // Registers the player in the level's player list, which decide reads to find shield
        // users.
        level.m_6907_().add(player);
        return player;
    }

    /** The gate's whole session in order, as its state lasts for the session. */
    @Test
    void theHealHandlerSearchesOnlyWhileAPlayerUsesTheShieldUntilTheGateStepsAside() {
        ServerLevel level = new ServerLevel();
        ServerPlayer calm = player(level, null);
        RegistryObject<Item> shield = RegistryObject.standIn(SHIELD);

        // A registry object holding null sends the gate back to SHIPPED.
        assertEquals(HealScanGate.SHIPPED, HealScanGate.decide(level, calm, RegistryObject.standIn(null)));
        assertEquals(HealScanGate.PLAYERS, HealScanGate.decide(level, calm, shield), "before the watch hook ran");

        HealScanGate.watching();
        HealScanGate.trackingStart();
        // Between trackingStart and trackingEnd the gate answers PLAYERS.
        assertEquals(HealScanGate.PLAYERS, HealScanGate.decide(level, calm, shield), "while a player is added");
        HealScanGate.trackingEnd(calm, true);
        // After a successful tracking, with no player using the shield, nothing needs searching.
        assertEquals(HealScanGate.NONE, HealScanGate.decide(level, calm, shield));
        // An anonymous ServerLevel subclass is not the exact class the gate knows, so it answers
        // PLAYERS.
        assertEquals(HealScanGate.PLAYERS, HealScanGate.decide(new ServerLevel() {
        }, calm, shield), "a level of another class");

        ServerPlayer blocker = player(level, SHIELD);
        assertEquals(HealScanGate.NONE, HealScanGate.decide(level, blocker, shield), "the hurt player blocks");
        // Because blocker uses the shield in this level, calm's call now needs the player search.
        assertEquals(HealScanGate.PLAYERS, HealScanGate.decide(level, calm, shield));

        HealScanGate.enabled = false;
        try {
            assertEquals(HealScanGate.SHIPPED, HealScanGate.decide(level, blocker, shield));
        } finally {
            HealScanGate.enabled = true;
        }

        level.m_6907_().remove(blocker);
        HealScanGate.trackingStart();
        // A tracking that ends with false leaves PLAYERS for every later call, even with no
        // blocker left.
        HealScanGate.trackingEnd(calm, false);
        assertEquals(HealScanGate.PLAYERS, HealScanGate.decide(level, calm, shield), "stepped aside for the session");
    }
}
