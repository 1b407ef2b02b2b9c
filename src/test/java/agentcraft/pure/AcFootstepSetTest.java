/*
 * Checks that AcFootstepSet keeps one entry per pair of entity type and block: addPair answers
 * true for a new pair and false for a repeat, so the same type on another block and another type
 * on the same block each add one, three in all.
 */
package agentcraft.pure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;

class AcFootstepSetTest {
    @Test
    void onlyOneStepperPerTypeAndBlockIsKept() {
        EntityType<?> pig = new EntityType<>(Set.of());
        EntityType<?> cow = new EntityType<>(Set.of());
        AcFootstepSet kept = new AcFootstepSet();
        assertTrue(AcFootstepSet.addPair(kept, pig, new BlockPos(1, 64, 1)));
        assertFalse(AcFootstepSet.addPair(kept, pig, new BlockPos(1, 64, 1)));
        assertTrue(AcFootstepSet.addPair(kept, cow, new BlockPos(1, 64, 1)));
        assertTrue(AcFootstepSet.addPair(kept, pig, new BlockPos(2, 64, 1)));
        assertEquals(3, kept.size());
    }
}
