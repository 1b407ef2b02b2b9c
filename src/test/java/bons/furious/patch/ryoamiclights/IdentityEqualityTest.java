/*
 * Tests IdentityEquality.holdsFor, which tells whether instances of a class compare by identity.
 * Lamp and Object pass. String, HashedLamp with its own hashCode, and the private HiddenLamp,
 * which the public lookup cannot reach, all fail.
 */
package bons.furious.patch.ryoamiclights;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.junit.jupiter.api.Test;

class IdentityEqualityTest {
    public static class Lamp extends BlockEntity {
        public Lamp() {
            super(BlockPos.f_121853_);
        }
    }

    public static class HashedLamp extends Lamp {
        @Override
        public int hashCode() {
            // Overriding hashCode alone is enough to fail the check, so equals does not have to be
            // overridden as well.
            return 1;
        }
    }

    private static class HiddenLamp extends Lamp {
    }

    /** The lock skip asks this of a block entity source: only identity-compared ones can skip the read lock. */
    @Test
    void aBlockEntityWithoutOwnEqualityComparesByIdentity() {
        assertTrue(IdentityEquality.holdsFor(Lamp.class));
        assertTrue(IdentityEquality.holdsFor(Object.class));
    }

    @Test
    void anOverrideOrAClassThePublicLookupCannotReachDoesNot() {
        assertFalse(IdentityEquality.holdsFor(HashedLamp.class));
        assertFalse(IdentityEquality.holdsFor(String.class));
        assertFalse(IdentityEquality.holdsFor(HiddenLamp.class));
    }
}
