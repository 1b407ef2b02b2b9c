/*
 * Replaces how ClimberComponent's forEachCollisonBox walks collision shapes. Three hooks run in a
 * fixed order within one call: the HEAD hook saves the line consumer argument, the receiver hook
 * saves the CollisionGetter and box passed to the Iterable-returning call, and the forEach wrapper
 * reads and clears all three. The wrapper either lets the original loop run, hands the saved
 * walker to ClimberCollisions.walk, or in SHADOW mode runs the original loop while recording its
 * output and compares it with ClimberCollisions.record.
 */
package bons.furious.mixin.awcapi_climb;

import bons.furious.patch.awcapi_climb.ClimberCollisions;

import com.llamalad7.mixinextras.injector.ModifyReceiver;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.nyfaria.awcapi.entity.ClimberComponent;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Mixin applies with remap off, so every target and shadowed member is named exactly as written.
 */
@Mixin(value = ClimberComponent.class, remap = false)
public abstract class ClimberComponentDirectWalkMixin {

    /**
     * The component's own mob, passed to every ClimberCollisions call as the entity being checked.
     */
    @Shadow(remap = false) @Final private Mob mob;

    /**
     * Per-call scratch state, filled by the two capture hooks and nulled by bons$directWalk before
     * it decides anything.
     */
    @Unique private CollisionGetter bons$climbReader;
    @Unique private AABB bons$climbBox;
    @Unique private Shapes.DoubleLineConsumer bons$climbAction;

    @ModifyVariable(
        method = "forEachCollisonBox",
        at = @At("HEAD"),
        argsOnly = true,
        remap = false)
    private Shapes.DoubleLineConsumer bons$keepClimbAction(Shapes.DoubleLineConsumer def) {
        // Storing the argument and returning it unchanged leaves the method's own behaviour
        // intact.
        this.bons$climbAction = def;
        return def;
    }

    @ModifyReceiver(
        method = "forEachCollisonBox",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/level/CollisionGetter;m_186434_(Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/phys/AABB;)Ljava/lang/Iterable;"))
    private CollisionGetter bons$keepClimbReader(CollisionGetter instance, Entity entity, AABB aabb) {
        // The Iterable-returning call happens before the wrapped forEach, so reader and box are
        // set by the time bons$directWalk reads them.
        this.bons$climbReader = instance;
        this.bons$climbBox = aabb;
        return instance;
    }

    /**
     * Wraps the forEach over the collision Iterable, so that step can be replaced or observed.
     */
    @WrapOperation(
        method = "forEachCollisonBox",
        remap = false,
        at = @At(
            value = "INVOKE",
            target = "Ljava/lang/Iterable;forEach(Ljava/util/function/Consumer;)V"))
    private void bons$directWalk(
            Iterable<VoxelShape> collisions,
            Consumer<? super VoxelShape> vanillaAction,
            Operation<Void> original) {
        CollisionGetter reader = this.bons$climbReader;
        AABB box = this.bons$climbBox;
        Shapes.DoubleLineConsumer walker = this.bons$climbAction;
        // Fields are cleared before use so that a later call where a capture hook did not fire
        // sees null rather than stale values.
        this.bons$climbReader = null;
        this.bons$climbBox = null;
        this.bons$climbAction = null;
        // A null walker means the HEAD capture did not happen, so the unmodified forEach runs with
        // the vanilla consumer.
        if (walker == null || !ClimberCollisions.applies(this.mob, reader, box)) {
            original.call(collisions, vanillaAction);
            return;
        }
        ClimberCollisions.announce();
        // In SHADOW mode the original loop still produces the output and the replacement only
        // supplies the expected list.
        if (ClimberCollisions.SHADOW) {
            List<double[]> expected = ClimberCollisions.record(this.mob, reader, box);
            List<double[]> actual = new ArrayList<>();
            // Each line's six coordinates are copied into actual and then forwarded unchanged to
            // the saved walker.
            Shapes.DoubleLineConsumer tee = (ax, ay, az, bx, by, bz) -> {
                actual.add(new double[]{ax, ay, az, bx, by, bz});
                walker.m_83161_(ax, ay, az, bx, by, bz);
            };
            // The vanilla consumer is replaced by one that passes the tee to each shape's
            // m_83286_.
            original.call(collisions, (Consumer<VoxelShape>) shape -> shape.m_83286_(tee));
            ClimberCollisions.compare(actual, expected, box);
        } else {
            // Outside SHADOW mode the original forEach is skipped entirely and the walker is
            // driven only by ClimberCollisions.walk.
            ClimberCollisions.walk(this.mob, reader, box, walker);
        }
    }
}
