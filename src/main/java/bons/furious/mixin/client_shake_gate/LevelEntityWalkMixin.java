/*
 * Wraps Level's m_142425_, so EntityWalks.leaveOut and then ShakeGate.skipWalk can each cancel the
 * search before it walks any entity section.
 */
package bons.furious.mixin.client_shake_gate;

import bons.furious.patch.client_shake_gate.EntityWalks;
import bons.furious.patch.client_shake_gate.ShakeGate;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The level's by-type entity search getEntities(EntityTypeTest, AABB, Predicate), whose walk over the entity
 * sections serves every by-class search: before walking it asks the marks (vanilla_entity_walk_skip and the
 * camera-shake gates) whether the walk belongs to a marked search that may be left out, and then finds nothing.
 */
@Mixin(value = Level.class, remap = false)
public abstract class LevelEntityWalkMixin {

    @WrapMethod(method = "m_142425_")
    private List<?> bons$leaveOutMarkedWalk(EntityTypeTest<?, ?> test, AABB box, Predicate<?> predicate,
                                            Operation<List<?>> original) {
        // || short-circuits: ShakeGate is asked only when EntityWalks did not leave the walk out.
        if (EntityWalks.leaveOut(this, test) || ShakeGate.skipWalk(this, test)) {
            // A new ArrayList on each call, so a caller that changes the result changes nothing
            // shared.
            return new ArrayList<>();
        }
        // Otherwise the original search runs with the arguments unchanged.
        return original.call(test, box, predicate);
    }
}
