/*
 * Keeps stepping entities as a set of Integer keys, one key per entity type and block position, so
 * one call both records a pair and tells whether it was new.
 */
package agentcraft.pure;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;

/**
 * The stepping entities a footstep pass keeps, one per entity type and block position, each pair held as one
 * Integer key (Presence Footsteps' {@code Set<Integer>} of targets, see SoundEngineMixin).
 */
public class AcFootstepSet extends HashSet<Integer> {
    /** Adds the key of the (type, pos) pair; true when the set did not hold it yet. */
    public static boolean addPair(Set<Integer> set, EntityType<?> type, BlockPos pos) {
        // The key is Objects.hash(type, pos), which is 31 * (31 + hash(type)) + hash(pos), so any
        // two pairs with equal keys count as one entry.
        return set.add(Objects.hash(type, pos));
    }
}
