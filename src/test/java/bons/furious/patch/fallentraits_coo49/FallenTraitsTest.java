/*
 * Checks two FallenTraits patches on a living entity that carries their duck interfaces. FtScale
 * keeps the size trait's scale per entity for one client tick, but only on the render thread.
 * FtPeek lets clone handlers read Forge persistent data without creating the compound. It hands
 * out one shared empty compound until something writes into that compound.
 */
package bons.furious.patch.fallentraits_coo49;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;

class FallenTraitsTest {
    /** A living entity as FtScaleMemoMixin and FtPersistentDataAccessor leave it. */
    static class Traited extends LivingEntity implements FtScaleMemo, FtPeekDuck {
        static final VarHandle DATA = data();
        int tick;
        float scale;
        byte peek;

        /**
         * Reaches Entity's private persistentData field through a private lookup. The test can
         * then see whether a compound exists without going through getPersistentData.
         */
        static VarHandle data() {
            try {
                return MethodHandles.privateLookupIn(Entity.class, MethodHandles.lookup())
                        .findVarHandle(Entity.class, "persistentData", CompoundTag.class);
            } catch (ReflectiveOperationException e) {
                // A missing field fails class initialization at once rather than later inside a
                // test.
                throw new IllegalStateException(e);
            }
        }

        public int bons$fallentraitsCoo49ScaleTick() {
            return tick;
        }

        public float bons$fallentraitsCoo49Scale() {
            return scale;
        }

        public void bons$fallentraitsCoo49KeepScale(int tick, float scale) {
            this.tick = tick;
            this.scale = scale;
        }

        public CompoundTag bons$fallentraitsCoo49PersistentData() {
            return (CompoundTag) DATA.get((Entity) this);
        }

        public byte bons$fallentraitsCoo49PeekClass() {
            return peek;
        }

        public void bons$fallentraitsCoo49PeekSetClass(byte value) {
            peek = value;
        }
    }

    /**
     * This class replaces getPersistentData with a fresh compound per call, so FtPeek must not
     * hand it the shared compound.
     */
    static final class OwnData extends Traited {
        @Override
        public CompoundTag getPersistentData() {
            return new CompoundTag();
        }
    }

    final AtomicInteger asked = new AtomicInteger();
    /**
     * Each call counts itself and returns 1.5 plus the new count: 2.5 on the first ask, 3.5 on the
     * second.
     */
    final Operation<Float> sizeTrait = args -> 1.5f + asked.incrementAndGet();

    @Test
    void theSizeScaleIsAskedOncePerEntityPerClientTick() throws Exception {
        Traited giant = new Traited();
        TestSupport.onRenderThread(() -> {
            // The first ask runs the trait and returns 2.5, making asked 1. The repeat within the
            // same tick comes from the memo.
            float scale = FtScale.scale(giant, sizeTrait);
            assertEquals(scale, FtScale.scale(giant, sizeTrait));
            FtScale.clientTickStart();
            // A new client tick makes the memo stale, so the trait runs again and yields 3.5, one
            // more than before; asked becomes 2.
            assertEquals(scale + 1, FtScale.scale(giant, sizeTrait));
        });
        assertEquals(2, asked.get());
        // Off the render thread nothing is memoized, so these two asks bring the count to 4.
        FtScale.scale(giant, sizeTrait);
        FtScale.scale(giant, sizeTrait);
        assertEquals(4, asked.get(), "off the render thread every ask runs");
    }

    @Test
    void cloneHandlersReadForgeDataWithoutMakingIt() {
        Traited clone = new Traited();
        // An entity without data gets a shared empty compound, the same one for every such entity.
        CompoundTag shared = FtPeek.readOnly(clone);
        assertTrue(shared.m_128456_());
        assertSame(shared, FtPeek.readOnly(new Traited()));
        assertNull(clone.bons$fallentraitsCoo49PersistentData(), "no compound was made");

        // Once the entity has its own compound, FtPeek returns that compound instead of the shared
        // one.
        CompoundTag own = clone.getPersistentData();
        assertSame(own, FtPeek.readOnly(clone));
        OwnData overriding = new OwnData();
        assertNotSame(shared, FtPeek.readOnly(overriding));
        assertEquals(2, overriding.peek, "the class's verdict is kept on the entity");

        // Once something wrote into the shared compound it is handed out no more.
        shared.m_128359_("written", "yes");
        Traited later = new Traited();
        assertNotSame(shared, FtPeek.readOnly(later));
    }
}
