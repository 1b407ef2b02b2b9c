package bons.furious.patch.geckolib_lean;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.TestSupport;
import bons.furious.mixin.geckolib_lean.AnimationControllerTickOffsetAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;

class GeckolibLeanTest {
    static GeoBone bone(String name, GeoBone... children) {
        List<GeoBone> list = GeckoBoneMemo.newList();
        list.addAll(List.of(children));
        return new GeoBone(name, list);
    }

    @Test
    void boneLookupsAreAnsweredFromTheModelsIndexUntilAListIsExposed() {
        GeoBone leaf = bone("leaf"), root = bone("root", leaf);
        it.unimi.dsi.fastutil.objects.ObjectArrayList<GeoBone> top = GeckoBoneMemo.newList();
        top.add(root);
        BakedGeoModel model = new BakedGeoModel(top);
        int[] stock = {0};
        Operation<Optional<GeoBone>> lookup = args -> {
            stock[0]++;
            return model.getBone((String) args[0]);
        };

        GeckoBoneMemo.Memo memo = GeckoBoneMemo.build(model, GeckoBoneMemo.version());
        assertSame(leaf, GeckoBoneMemo.getBone(model, memo, "leaf", lookup).get());
        assertTrue(GeckoBoneMemo.getBone(model, memo, "none", lookup).isEmpty());
        assertEquals(0, stock[0]);

        long version = GeckoBoneMemo.version();
        root.getChildBones().add(bone("late"));
        assertTrue(GeckoBoneMemo.version() > version, "a changed list makes every memo stale");
        top.elements();
        assertNull(GeckoBoneMemo.build(model, GeckoBoneMemo.version()).bones());
        assertNull(GeckoBoneMemo.build(new BakedGeoModel(new ArrayList<>(top)), 0).bones(), "GeckoLib's own lists");
    }

    static final class Gecko extends Entity implements GeoAnimatable {
        Gecko() {
            super(new EntityType<>(Set.of()));
        }
    }

    static final class Processor extends AnimationProcessor<Gecko> implements PoseHoldEpoch {
        int epoch;

        @Override
        public int bons$poseEpoch() {
            return epoch;
        }
    }

    @Test
    void aSmallMobIsPosedOnceAGameTick() throws Exception {
        long[] tick = {5};
        Minecraft minecraft = new Minecraft(new Window(1080));
        minecraft.f_91063_ = new GameRenderer();
        minecraft.f_91073_ = new ClientLevel() {
            @Override
            public long m_46467_() {
                return tick[0];
            }
        };
        Gecko gecko = new Gecko();
        gecko.m_20011_(new AABB(-0.3, 0, 99.7, 0.3, 1.8, 100.3));
        gecko.m_6034_(0, 0, 100);
        Processor processor = new Processor();
        GeoBone head = bone("head");
        processor.getRegisteredBones().add(head);
        AnimatableManager<Gecko> manager = new AnimatableManager<>();
        manager.finishFirstTick();
        PoseHold.Captures captures = new PoseHold.Captures();
        int[] animated = {0};
        Operation<Void> animate = args -> {
            head.setRotX(++animated[0]);
            return null;
        };
        Runnable frame = () -> PoseHold.tick(captures, processor, gecko, null, manager, 0, null, false, animate, 7L);

        TestSupport.onRenderThread(() -> {
            RenderSystem.getProjectionMatrix().setPerspective((float) Math.toRadians(70), 16 / 9F, 0.05F, 1000F);
            frame.run();
            head.setRotX(9);
            frame.run();
            assertEquals(1, animated[0], "held within the tick");
            assertEquals(1, head.getRotX(), "the captured pose is put back");
            tick[0]++;
            frame.run();
            processor.epoch++;
            frame.run();
            assertEquals(3, animated[0], "a new tick and a new model animate again");
            gecko.m_6034_(0, 0, 3);
            frame.run();
            frame.run();
            assertEquals(5, animated[0], "a mob big on screen animates every frame");
            assertEquals(0, captures.size());
        });
    }

    /** A controller as the accessor mixin makes it. */
    static final class Controller extends AnimationController<Gecko> implements AnimationControllerTickOffsetAccessor {
        Controller(State state, double length, Object... sounds) {
            animationState = state;
            currentAnimation = new AnimationProcessor.QueuedAnimation(
                    new Animation(length, new Animation.Keyframes(sounds, new Object[0], new Object[0])));
        }

        @Override
        public double bons$tickOffset() {
            return tickOffset;
        }
    }

    static boolean steady(double time, AnimationController<Gecko> controller) {
        AnimatableManager<Gecko> manager = new AnimatableManager<>();
        manager.getAnimationControllers().put("main", controller);
        return PoseHold.steady(manager, time);
    }

    @Test
    void onlyAPoseNoControllerCanMoveWithinTheNextStepIsHeld() {
        assertTrue(steady(10, new Controller(AnimationController.State.RUNNING, 100)));
        assertTrue(steady(10, new Controller(AnimationController.State.STOPPED, 0)));
        assertFalse(steady(99.5, new Controller(AnimationController.State.RUNNING, 100)), "ends within a step");
        assertFalse(steady(10, new Controller(AnimationController.State.RUNNING, 100, "sound")));
        assertFalse(steady(10, new Controller(AnimationController.State.TRANSITIONING, 100)));
    }
}
