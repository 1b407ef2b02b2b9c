package bons.furious.patch.mahoutsukai_coo49;

import java.util.HashSet;

import net.minecraft.world.entity.Entity;

/**
 * The per-lookup state that MahouEntityLookupMixin gives the vanilla entity
 * lookup, read and kept by {@link MahouEntitySets}.
 */
public interface MahouEntityLookupDuck {

    /** Bumped on every add and remove. */
    int bons$mahoutsukaiCoo49Version();

    /** Whether the lookup has taken an entity with its own hashCode or equals. */
    boolean bons$mahoutsukaiCoo49Odd();

    /** The kept set, or null when none is kept. */
    HashSet<Entity> bons$mahoutsukaiCoo49KeptSet();

    /** The version the kept set was built at. */
    int bons$mahoutsukaiCoo49KeptVersion();

    /** The id-change count the kept set was built at. */
    int bons$mahoutsukaiCoo49KeptIds();

    /** Keeps the set with the version and id-change count it was built at. */
    void bons$mahoutsukaiCoo49Keep(HashSet<Entity> set, int version, int ids);
}
