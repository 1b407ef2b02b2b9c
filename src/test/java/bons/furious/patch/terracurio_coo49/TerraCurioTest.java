package bons.furious.patch.terracurio_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;

import org.junit.jupiter.api.Test;

class TerraCurioTest {
    @Test
    void aRetargetOntoTheOnlyPlayerIsLeftOut() {
        Player solo = new Player() {
        };
        assertTrue(TerraAggroGate.skip(new LivingChangeTargetEvent(TestSupport.mobAmong(false, solo), solo)));
        // A slime needs that player quiet, which no Curios inventory here can say.
        assertFalse(TerraAggroGate.skip(new LivingChangeTargetEvent(TestSupport.mobAmong(true, solo), solo)));
        Player second = new Player() {
        };
        assertFalse(TerraAggroGate.skip(new LivingChangeTargetEvent(TestSupport.mobAmong(false, solo, second), solo)));
        assertFalse(TerraAggroGate.skip(new LivingChangeTargetEvent(TestSupport.mobAmong(false, solo), second)));
    }

    @Test
    void lookupsAfterARebuildReadTheCopyUntilTheNextRebuild() {
        Hashtable<Object, Object> table = new Hashtable<>();
        table.put("armor", 1);
        AtomicInteger locked = new AtomicInteger();
        Operation<Object> read = args -> {
            locked.incrementAndGet();
            return ((Hashtable<?, ?>) args[0]).get(args[1]);
        };
        TerraAttributeSnapshot.enter();
        TerraAttributeSnapshot.leave(table);
        table.put("armor", 2);
        assertEquals(1, TerraAttributeSnapshot.get(table, "armor", read));
        assertEquals(null, TerraAttributeSnapshot.get(table, "speed", read));
        assertEquals(0, locked.get());
        // Another table, or a rebuild under way: the table itself.
        assertEquals(null, TerraAttributeSnapshot.get(new Hashtable<>(), "armor", read));
        TerraAttributeSnapshot.enter();
        assertEquals(2, TerraAttributeSnapshot.get(table, "armor", read));
        TerraAttributeSnapshot.leave(table);
        assertEquals(2, locked.get());
    }
}
