/*
 * Tests FtsMask.cannotAct. On a server level only a wearer of the plague doctor mask may act, a
 * client-level entity never may, and a null entity or the switch turned off lets the handler run.
 */
package bons.furious.patch.fromtheshadows_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.sonmok14.fromtheshadows.server.utils.registry.ItemRegistry;

import org.junit.jupiter.api.Test;

class FtsMaskTest {
    /**
     * Builds an entity whose level is the given one, so server and client sides can be chosen.
     */
    static LivingEntity on(Level level) {
        return new LivingEntity() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
    }

    @Test
    void onlyAMaskWearerMayAct() {
        LivingEntity plain = on(new ServerLevel());
        assertTrue(FtsMask.cannotAct(plain));
        LivingEntity masked = on(new ServerLevel());
        // The mask is put in the head slot.
        masked.m_8061_(EquipmentSlot.HEAD, new ItemStack(ItemRegistry.PLAGUE_DOCTOR_MASK.get()));
        assertFalse(FtsMask.cannotAct(masked));
    }

    @Test
    void theClientNeverActsAndTheSwitchOrNoEntityLetsTheHandlerRun() {
        LivingEntity client = on(new ClientLevel());
        // The mask in the feet slot on a client level still leaves the entity unable to act,
        // because the client side is refused first.
        client.m_8061_(EquipmentSlot.FEET, new ItemStack(ItemRegistry.PLAGUE_DOCTOR_MASK.get()));
        assertTrue(FtsMask.cannotAct(client));
        assertFalse(FtsMask.cannotAct(null));
        // The switch is static, so the finally block turns it back on for other tests.
        FtsMask.enabled = false;
        try {
            assertFalse(FtsMask.cannotAct(on(new ServerLevel())));
        } finally {
            FtsMask.enabled = true;
        }
    }
}
