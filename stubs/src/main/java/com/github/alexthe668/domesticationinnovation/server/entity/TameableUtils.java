// Stand-in for Domestication Innovation's com.github.alexthe668.domesticationinnovation.server.entity.TameableUtils, written from this mod's calls.
package com.github.alexthe668.domesticationinnovation.server.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.enchantment.Enchantment;

public class TameableUtils {
    /** The pet's level of the enchantment (pet enchantments are not modelled here). */
    public static int getEnchantLevel(Entity entity, Enchantment enchantment) {
        return 0;
    }

    public static boolean couldBeTamed(Entity entity) {
        return entity instanceof ModifedToBeTameable;
    }

    public static Entity getOwnerOf(Entity entity) {
        return null;
    }

    public static java.util.UUID getOwnerUUIDOf(Entity entity) {
        return null;
    }

    /**
     * Always false in this stub, whereas Domestication Innovation reports true for tamed pets.
     */
    public static boolean isTamed(Entity entity) {
        return false;
    }
}
