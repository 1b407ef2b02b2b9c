/*
 * Tests SlicingPeek.readOnly, which lets the slicing check read an entity's persistent data
 * without creating it. For an entity whose compound was never made, it returns one shared empty
 * compound. Once the entity has its own compound, it returns that compound. The getter Operation
 * counts calls, so a count of zero shows that the peek answered on its own.
 */
package bons.furious.patch.enigmaticdelicacy_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class SlicingPeekTest {
    /**
     * PlainMob keeps LivingEntity's getPersistentData. OwnDataMob overrides it, which makes the
     * peek stand aside.
     */
    static final class PlainMob extends LivingEntity {
    }

    static final class OwnDataMob extends LivingEntity {
        @Override
        public CompoundTag getPersistentData() {
            return new CompoundTag();
        }
    }

    final AtomicInteger asked = new AtomicInteger();
    final Operation<CompoundTag> getter = args -> {
        asked.incrementAndGet();
        return ((LivingEntity) args[0]).getPersistentData();
    };

    /** The slicing check reads ForgeData: an entity without it gets the shared empty compound, and none is made. */
    @Test
    void anEntityWithoutForgeDataIsReadWithoutMakingIt() {
        PlainMob mob = new PlainMob();
        CompoundTag read = SlicingPeek.readOnly(mob, getter);

        assertTrue(SlicingPeek.isShared(read));
        assertTrue(read.m_128456_());
        assertEquals(0, asked.get());
        // Calling the entity's own getter creates its compound. readOnly then returns that same
        // object, still without asking the wrapped getter.
        CompoundTag made = mob.getPersistentData();
        assertFalse(SlicingPeek.isShared(made), "the entity still had no compound of its own");
        assertSame(made, SlicingPeek.readOnly(mob, getter));
        assertEquals(0, asked.get());
    }

    /** A class with its own getPersistentData, a null entity or the switch off ask the getter as shipped. */
    @Test
    void theGetterIsAskedWhereThePeekStandsAside() {
        SlicingPeek.readOnly(new OwnDataMob(), getter);
        SlicingPeek.readOnly(null, args -> {
            asked.incrementAndGet();
            return null;
        });
        SlicingPeek.enabled = false;
        try {
            assertFalse(SlicingPeek.isShared(SlicingPeek.readOnly(new PlainMob(), getter)));
        } finally {
            SlicingPeek.enabled = true;
        }
        // Three asks in all: the overriding class, the null entity, and the switched-off call.
        assertEquals(3, asked.get());
    }
}
