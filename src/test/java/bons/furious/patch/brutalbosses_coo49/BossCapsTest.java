/*
 * Checks BossCaps.skipOnClient, which skips attaching the boss capability for a non-living entity
 * on a client level. attach builds the AttachCapabilitiesEvent for an entity whose m_9236_ returns
 * the given level. CLIENT and SERVER differ only in the flag passed to the Level constructor.
 */
package bons.furious.patch.brutalbosses_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.AttachCapabilitiesEvent;

import org.junit.jupiter.api.Test;

class BossCapsTest {
    static final Level CLIENT = new Level(true) {
    }, SERVER = new Level(false) {
    };

    static AttachCapabilitiesEvent<Entity> attach(boolean living, Level level) {
        // Both branches override m_9236_ in the same way, so the living flag is the only
        // difference between them.
        Entity entity = living ? new LivingEntity() {
            @Override
            public Level m_9236_() {
                return level;
            }
        } : new Entity() {
            @Override
            public Level m_9236_() {
                return level;
            }
        };
        return new AttachCapabilitiesEvent<>(Entity.class, entity);
    }

    @Test
    void aNonLivingEntityOnTheClientGetsNoBossCapability() {
        assertTrue(BossCaps.skipOnClient(attach(false, CLIENT)));
    }

    @Test
    void livingEntitiesServerEntitiesAndEntitiesWithoutALevelKeepTheAttach() {
        assertFalse(BossCaps.skipOnClient(attach(true, CLIENT)));
        assertFalse(BossCaps.skipOnClient(attach(false, SERVER)));
        // A null level keeps the attach.
        assertFalse(BossCaps.skipOnClient(attach(false, null)));
        // With enabled off, the client case keeps the attach too.
        BossCaps.enabled = false;
        try {
            assertFalse(BossCaps.skipOnClient(attach(false, CLIENT)));
        } finally {
            BossCaps.enabled = true;
        }
    }
}
