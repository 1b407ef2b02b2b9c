/*
 * Defines the hook that turns a decided den into a dragon entity; REAL builds a grown dragon of
 * the kind's type with fixed gender, variant, position and home.
 */
package bons.furious.patch.iceandfire_dens_c49;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.github.alexthe666.iceandfire.entity.util.HomePosition;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * How a dragon is materialised once its den has been decided.
 */
@FunctionalInterface
public interface DragonMaker {

    DragonMaker REAL = (kind, level, male, age, variant, x, y, z, yaw, home) -> {
        final EntityDragonBase dragon = (EntityDragonBase) kind.dragonType().m_20615_(level);
        dragon.setGender(male);
        dragon.growDragon(age);
        // Aging is switched off right after growing, so the dragon keeps the age it was given.
        dragon.setAgingDisabled(true);
        dragon.m_21153_(dragon.m_21233_());
        dragon.setVariant(variant);
        // into the nest
        dragon.m_19890_(x, y, z, yaw, 0.0f);
        dragon.m_21837_(true);
        // The home is the passed den position, which can differ from the spawn coordinates x, y
        // and z.
        dragon.homePos = new HomePosition(home, level);
        dragon.setHunger(50);
        return dragon;
    };

    /**
     * REAL does not add the entity to the level itself.
     */
    Entity make(
            DenKind kind,
            ServerLevel level,
            boolean male,
            int age,
            int variant,
            double x,
            double y,
            double z,
            float yaw,
            BlockPos home
    );
}
