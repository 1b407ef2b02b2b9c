/*
 * Overwrites Presence Footsteps' SoundEngine.getTargets and its filter lambda, which choose the
 * entities whose steps are handled around the listener. Entities from the level query are filtered
 * by type, by the isolator's golem map, by several state checks and by the config's entity
 * selector. If fewer than the configured maximum match, they are streamed in query order.
 * Otherwise they are sorted nearest-first and filtered through a fresh AcFootstepSet that stops
 * admitting pairs once the cap is reached. The listener and players always pass.
 */
package bons.furious.mixin.presencefootsteps;

import agentcraft.pure.AcFootstepSet;

import eu.ha3.presencefootsteps.PFConfig;
import eu.ha3.presencefootsteps.sound.PFIsolator;
import eu.ha3.presencefootsteps.sound.SoundEngine;

import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.vehicle.AbstractMinecart;
import net.minecraft.world.entity.vehicle.Boat;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

@Mixin(value = SoundEngine.class, remap = false)
public abstract class SoundEngineMixin {

    @Shadow private PFIsolator isolator;
    @Shadow @Final private PFConfig config;

    /**
     * @reason Below the configured cap of stepping entities the filtered list is streamed unsorted.
     *         Once the cap is reached the entities are sorted nearest-first and limited to the cap,
     *         always keeping the listener and players.
     */
    @Overwrite
    private Stream<? extends Entity> getTargets(Entity listener) {
        // The predicate rejects water animals, flying mobs, shulkers, armor stands, boats,
        // minecarts and golem-map types. A Player passes only when m_5833_ is false, and every
        // entity needs an m_20280_ value to the listener of at most 256.0.
        List<Entity> entities = listener.m_9236_().m_6249_(
                (Entity) null,
                listener.m_20191_().m_82400_(16.0),
                entity -> entity instanceof LivingEntity
                        && !(entity instanceof WaterAnimal)
                        && !(entity instanceof FlyingMob)
                        && !(entity instanceof Shulker)
                        && !(entity instanceof ArmorStand)
                        && !(entity instanceof Boat)
                        && !(entity instanceof AbstractMinecart)
                        && !this.isolator.getGolemMap().contains(entity.m_6095_())
                        && !entity.m_20159_() && !((LivingEntity) entity).m_5803_()
                        && (!(entity instanceof Player) || !entity.m_5833_()) && entity.m_20280_(listener) <= 256.0
                        && this.config.getEntitySelector().test(entity)
        );
        Comparator<Entity> sorter = Comparator.comparingDouble(entity -> entity.m_20280_(listener));
        // For example, with a cap of 10, nine matches are returned unsorted, while ten or more
        // take the capped path below.
        if (entities.size() < this.config.getMaxSteppingEntities()) {
            return entities.stream();
        }
        // Keeps at most one entity per type and position pair, up to the cap.
        AcFootstepSet content = new AcFootstepSet();
        // The filter changes content as the lazy stream is consumed, so sorting first lets nearer
        // entities claim slots. The listener and players never touch content, so with a cap of 3
        // they all pass alongside at most three other pairs.
        return entities.stream().sorted(sorter).filter(entity ->
                entity == listener || entity instanceof Player ||
                        (content.size() < this.config.getMaxSteppingEntities() &&
                                AcFootstepSet.addPair(content, entity.m_6095_(), entity.m_20183_()))
        );
    }

    /**
     * @reason Replaces the filter lambda of the original getTargets with the same rule as above.
     */
    @Overwrite(aliases = {"lambda$getTargets$3"})
    private boolean keepTarget(Entity listener, Set<Integer> content, Entity entity) {
        // Because of the && short-circuit, addPair is not called once content has reached the cap,
        // so later entities are rejected without being recorded.
        return entity == listener || entity instanceof Player ||
                (content.size() < this.config.getMaxSteppingEntities() &&
                        AcFootstepSet.addPair(content, entity.m_6095_(), entity.m_20183_()));
    }
}
