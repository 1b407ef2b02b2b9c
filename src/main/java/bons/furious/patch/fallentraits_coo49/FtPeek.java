/*
 * Returns a living entity's persistent compound for reading, without calling getPersistentData
 * where the class allows it. The first call per entity asks Declared.inherits whether the entity's
 * class keeps Entity's getPersistentData, and stores the verdict in the entity's duck byte. For a
 * plain class it returns the compound the entity holds, or the shared compound when none exists.
 * Every other case falls back to getPersistentData: entities without the duck, classes that
 * override the getter, and a shared compound that fails the m_128456_ check.
 */
package bons.furious.patch.fallentraits_coo49;

import bons.furious.guard.Declared;

import java.lang.invoke.MethodType;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

/**
 * Fallen Traits' clone handlers read an entity's ForgeData without making it: the entity's own compound where it
 * has one, else one shared empty compound, for classes that keep Entity's getPersistentData. The verdict on the
 * entity's class is kept in the entity's byte (FtPeekDuck): 0 not asked yet, 1 plain, 2 overridden.
 */
public final class FtPeek {
    private static final byte PLAIN = 1, OVERRIDDEN = 2;
    /**
     * The getter's signature, taking no arguments and returning CompoundTag, which
     * Declared.inherits is asked about.
     */
    private static final MethodType GETTER = MethodType.methodType(CompoundTag.class);

    /** Handed out while it stays empty. */
    private static final CompoundTag SHARED = new CompoundTag();

    private FtPeek() {
    }

    public static CompoundTag readOnly(LivingEntity entity) {
        if (entity instanceof FtPeekDuck duck) {
            byte verdict = duck.bons$fallentraitsCoo49PeekClass();
            // The check runs once per entity, since it is stored on the entity and not per class;
            // after that the stored byte answers.
            if (verdict == 0) {
                verdict = Declared.inherits(entity.getClass(), Entity.class, "getPersistentData", GETTER) ? PLAIN : OVERRIDDEN;
                duck.bons$fallentraitsCoo49PeekSetClass(verdict);
            }
            if (verdict == PLAIN) {
                CompoundTag own = duck.bons$fallentraitsCoo49PersistentData();
                if (own != null) return own;
                // When the shared compound fails the m_128456_ check, control falls through to
                // getPersistentData.
                if (SHARED.m_128456_()) return SHARED;
            }
        }
        return entity.getPersistentData();
    }
}
