package bons.furious.patch.terracurio013_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import java.util.Hashtable;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

import org.junit.jupiter.api.Test;

class Terra013Test {
    @Test
    void theSoloGateCountsItsSkipsAndStandsAsideWhenOff() {
        Player solo = new Player() {
        };
        long skipped = Terra013AggroGate.skipped;
        assertTrue(Terra013AggroGate.skip(new LivingChangeTargetEvent(TestSupport.mobAmong(false, solo), solo)));
        assertEquals(skipped + 1, Terra013AggroGate.skipped);
        assertFalse(Terra013AggroGate.skip(new LivingChangeTargetEvent(TestSupport.mobAmong(false), solo)));
        Terra013AggroGate.enabled = false;
        try {
            assertFalse(Terra013AggroGate.skip(new LivingChangeTargetEvent(TestSupport.mobAmong(false, solo), solo)));
        } finally {
            Terra013AggroGate.enabled = true;
        }
    }

    @Test
    void onlyTheOutermostLeaveCopiesAndANullKeyGoesToTheTable() {
        Hashtable<Object, Object> table = new Hashtable<>();
        table.put("health", "copied");
        int[] reads = {0};
        Terra013AttributeSnapshot.enter();
        Terra013AttributeSnapshot.enter();
        Terra013AttributeSnapshot.leave(table);
        table.put("health", "live");
        Terra013AttributeSnapshot.leave(table);
        assertEquals("live", Terra013AttributeSnapshot.get(table, "health", args -> {
            reads[0]++;
            return "table";
        }));
        assertEquals("table", Terra013AttributeSnapshot.get(table, null, args -> {
            reads[0]++;
            return "table";
        }));
        assertEquals(1, reads[0]);
    }
}
