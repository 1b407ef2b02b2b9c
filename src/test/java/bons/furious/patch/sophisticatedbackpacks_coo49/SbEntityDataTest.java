/*
 * Tests SbEntityData.flag, which reads a boolean from the compound stored under KEY in an entity's
 * persistent data. It must not add that compound when it is absent. Each entity is built over a
 * given CompoundTag, so the test can inspect the data directly.
 */
package bons.furious.patch.sophisticatedbackpacks_coo49;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.Test;

class SbEntityDataTest {
    static LivingEntity with(CompoundTag data) {
        return new LivingEntity() {
            @Override
            public CompoundTag getPersistentData() {
                return data;
            }
        };
    }

    @Test
    void theFlagsAreReadWithoutBuildingAnEmptyCompound() {
        CompoundTag data = new CompoundTag();
        LivingEntity mob = with(data);
        assertFalse(SbEntityData.flag(mob, SbEntityData.PENDING));
        // Reading a flag must leave the data without KEY.
        assertFalse(data.m_128441_(SbEntityData.KEY));
        CompoundTag backpacks = new CompoundTag();
        backpacks.m_128379_(SbEntityData.PENDING, true);
        data.m_128365_(SbEntityData.KEY, backpacks);
        // PENDING, set in the nested compound, reads true; SPAWNED, unset there, reads false.
        assertTrue(SbEntityData.flag(mob, SbEntityData.PENDING));
        assertFalse(SbEntityData.flag(mob, SbEntityData.SPAWNED));
    }

    @Test
    void anotherTagUnderTheKeyOrAnotherCompoundClassTakesThePlainLookup() {
        CompoundTag data = new CompoundTag();
        // A string under KEY is not a compound, so every flag reads false.
        data.m_128365_(SbEntityData.KEY, StringTag.m_129297_("not a compound"));
        assertFalse(SbEntityData.flag(with(data), SbEntityData.JUKEBOX));
        // An anonymous CompoundTag subclass, per the test name, takes the plain lookup path, which
        // still finds JUKEBOX.
        CompoundTag subclassed = new CompoundTag() {
        };
        CompoundTag backpacks = new CompoundTag();
        backpacks.m_128379_(SbEntityData.JUKEBOX, true);
        subclassed.m_128365_(SbEntityData.KEY, backpacks);
        assertTrue(SbEntityData.flag(with(subclassed), SbEntityData.JUKEBOX));
    }
}
