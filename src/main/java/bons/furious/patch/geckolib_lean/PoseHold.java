package bons.furious.patch.geckolib_lean;

import bons.furious.mixin.geckolib_lean.AnimationControllerTickOffsetAccessor;
import bons.pure.config.PureConfig;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.blaze3d.systems.RenderSystem;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collection;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.Tags;
import net.minecraftforge.fml.loading.LoadingModList;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.joml.Matrix4f;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;
import software.bernie.geckolib.core.animatable.model.CoreGeoModel;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.core.animation.Animation;
import software.bernie.geckolib.core.animation.AnimationController;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

/// GeckoLib pose hold: when a mob is small on screen, the bone pose captured by the last
/// full `animate()` of the same game tick is re-applied instead of animating again, so
/// such mobs re-pose once per tick. Any condition that could change the pose falls back to
/// a full `animate()`. Steps aside when an animation optimizer mod is installed.
public final class PoseHold {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /// Master switch, read from the system property `bons_and_furious.geckolibDistantPoseHold`
    /// (on unless set to "false").
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty(
        "bons_and_furious.geckolibDistantPoseHold", "true"
    ));

    /// Shadow mode: runs the full `animate()` on frames that would be held too and compares
    /// the fresh bones against the captured values. Carries no savings.
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.geckolibDistantPoseHold.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /// Shadow mode only: max bone delta over all compared frames, in thousandths
    /// (rotations as they are, positions divided by 16).
    public static final AtomicLong SHADOW_MAX_DELTA_MILLI = new AtomicLong();

    /// Frames served from the capture instead of a full animate, and frames that ran the
    /// full animate path. Debug accounting.
    public static long HELD, RAN;

    /// On-screen height in pixels below which a mob gets its pose held (default 24).
    /// pixels = height * cot(fov/2) / distance * (screenHeight * 0.5).
    public static final int PIXELS = PureConfig.intValue("geckolib_distant_pose_hold", 24, 1, 256);

    /// Set when an animation optimizer mod is present; the hold then stays off.
    private static final boolean OPTIMIZER = optimizerPresent();
    /// Last cot(fov/2) read from a perspective projection matrix.
    private static float lastCot;
    private static boolean announced;

    /// Last-animate captures, keyed by the caller-supplied long key.
    public static final class Captures {
        final Long2ObjectOpenHashMap<Capture> byInstance = new Long2ObjectOpenHashMap<>();
        long lastPrune = Long.MIN_VALUE;

        public int size() {
            return byInstance.size();
        }
    }

    public static final class Capture {
        /**
         * Long.MIN_VALUE is below any value gameTick() returns, so a new capture never counts as
         * current.
         */
        long tick = Long.MIN_VALUE;
        /// `bons$poseEpoch` of the processor when captured; a mismatch rules out a hold.
        int epoch;
        boolean holdable;
        /// Bones the values were captured from.
        CoreGeoBone[] bones = new CoreGeoBone[0];
        /// 9 floats per bone: rotX rotY rotZ posX posY posZ scaleX scaleY scaleZ.
        float[] values = new float[0];
        /// Per bone: 1 rotation changed, 2 position changed, 4 scale changed.
        byte[] flags = new byte[0];
    }

    private PoseHold() {
    }

    /// True when a mod whose id or display name looks like an animation optimizer is loaded.
    private static boolean optimizerPresent() {
        try {
            for (ModInfo info : LoadingModList.get().getMods()) {
                String id = info.getModId().toLowerCase(Locale.ROOT);
                // String.valueOf turns a null display name into "null" instead of throwing.
                if (String.valueOf(info.getDisplayName()).toLowerCase(Locale.ROOT).contains("animation optimizer")
                    || id.contains("animation_optimizer") || id.contains("animationoptimizer")) {
                    LOGGER.info(
                        "Bons and Furious: geckolib_distant_pose_hold steps aside: {} ({}) is installed",
                        info.getDisplayName(), info.getModId()
                    );
                    return true;
                }
            }
            return false;
        } catch (Throwable error) {
            // If the mod list cannot be read, no optimizer is assumed and the hold stays
            // available.
            return false;
        }
    }

    /// Wraps `AnimationProcessor.animate`: for small entities on the render thread, the
    /// captured pose is restored when it is still valid; otherwise the full animate runs
    /// and its result is captured.
    public static void tick(
        Captures captures,
        AnimationProcessor<?> processor,
        GeoAnimatable animatable,
        CoreGeoModel<?> model,
        AnimatableManager<?> manager,
        double animTime,
        AnimationState<?> parameters,
        boolean crashWhenCantFindBone,
        Operation<Void> animate,
        long instanceId
    ) {
        // Non-entities and calls off the render thread pass straight through without touching the
        // captures.
        if (!enabled || OPTIMIZER || !(animatable instanceof Entity entity)
            || !RenderSystem.isOnRenderThread()) {
            animate.call(processor, animatable, model, manager, animTime, parameters, crashWhenCantFindBone);
            return;
        }

        boolean holdCandidate = candidate(entity);
        long gameTick = gameTick();
        // Only candidates look up a capture. Non-candidates always animate fully.
        Capture capture = holdCandidate ? holdable(captures, processor, manager, gameTick, instanceId) : null;
        // In shadow mode a holdable frame still animates fully so it can be compared.
        if (capture != null && !SHADOW) {
            // Held frame: re-apply the captured pose instead of animating.
            restore(capture);
            // HELD and RAN are plain fields. They are only updated past the render-thread check.
            HELD++;
            // Logged once, on the first held frame.
            if (!announced) {
                announced = true;
                LOGGER.info(
                    "Bons and Furious: geckolib_distant_pose_hold applies (GeckoLib mobs under {} pixels re-pose once per tick)",
                    PIXELS
                );
            }
            return;
        }

        animate.call(processor, animatable, model, manager, animTime, parameters, crashWhenCantFindBone);
        RAN++;
        // This must run before afterRun, which overwrites the capture with the fresh values.
        if (capture != null) {
            shadowCompare(capture, processor);
        }
        // A non-candidate's entry is removed here, so a hold needs a fresh capture once the entity
        // is small again.
        afterRun(captures, processor, manager, animTime, holdCandidate, gameTick, instanceId);
    }

    /// The capture that may be re-applied on this frame: taken in the same game tick, marked
    /// holdable, same pose epoch, no pending animation reload and not the manager's first tick.
    public static Capture holdable(
        Captures captures,
        AnimationProcessor<?> processor,
        AnimatableManager<?> manager,
        long gameTick,
        long instanceId
    ) {
        Capture capture = captures.byInstance.get(instanceId);
        if (capture == null || !capture.holdable || capture.tick != gameTick
            || processor.reloadAnimations || manager.isFirstTick()) {
            return null;
        }
        // The cast requires the processor to implement PoseHoldEpoch. An epoch change since the
        // capture forces a full animate.
        return capture.epoch == ((PoseHoldEpoch) processor).bons$poseEpoch() ? capture : null;
    }

    /// Bookkeeping after a full animate pass: records the bones for candidates and drops
    /// the entry for everything else.
    public static void afterRun(
        Captures captures,
        AnimationProcessor<?> processor,
        AnimatableManager<?> manager,
        double animTime,
        boolean holdCandidate,
        long gameTick,
        long instanceId
    ) {
        if (!holdCandidate) {
            captures.byInstance.remove(instanceId);
            return;
        }
        Capture capture = captures.byInstance.get(instanceId);
        if (capture == null) {
            captures.byInstance.put(instanceId, capture = new Capture());
        }

        Collection<CoreGeoBone> bones = processor.getRegisteredBones();
        int count = bones.size();
        // The arrays are reused across frames and reallocated only when the bone count changes.
        if (capture.bones.length != count) {
            capture.bones = new CoreGeoBone[count];
            capture.values = new float[9 * count];
            capture.flags = new byte[count];
        }
        int i = 0;
        float[] values = capture.values;
        for (CoreGeoBone bone : bones) {
            // Stops if the iterator yields more bones than size() reported. If it yields fewer,
            // the stale tail of the arrays stays, but holdable becomes false, so restore never
            // reads it.
            if (i == count) {
                break;
            }
            capture.bones[i] = bone;
            int base = 9 * i;
            values[base] = bone.getRotX();
            values[base + 1] = bone.getRotY();
            values[base + 2] = bone.getRotZ();
            values[base + 3] = bone.getPosX();
            values[base + 4] = bone.getPosY();
            values[base + 5] = bone.getPosZ();
            values[base + 6] = bone.getScaleX();
            values[base + 7] = bone.getScaleY();
            values[base + 8] = bone.getScaleZ();
            capture.flags[i] = (byte) ((bone.hasRotationChanged() ? 1 : 0)
                | (bone.hasPositionChanged() ? 2 : 0) | (bone.hasScaleChanged() ? 4 : 0));
            i++;
        }
        capture.tick = gameTick;
        capture.epoch = ((PoseHoldEpoch) processor).bons$poseEpoch();
        // A capture with fewer bones than registered, or taken while a controller can still
        // move the pose, is not held.
        capture.holdable = i == count && steady(manager, animTime);

        // Every 200 ticks, drop entries not refreshed in the last 100 ticks.
        if (gameTick >= captures.lastPrune + 200L) {
            captures.lastPrune = gameTick;
            long threshold = gameTick - 100L;
            captures.byInstance.long2ObjectEntrySet().removeIf(
                entry -> entry.getValue().tick < threshold
            );
        }
    }

    /// True when no controller is transitioning or playing a triggered animation, and every
    /// running one plays an animation without sound, particle or custom instruction
    /// keyframes that stays short of its length for one more step at the current speed.
    static boolean steady(AnimatableManager<?> manager, double time) {
        for (AnimationController<?> controller : manager.getAnimationControllers().values()) {
            AnimationController.State state = controller.getAnimationState();
            // A transition or a triggered animation can change the pose at any moment, so neither
            // is held.
            if (state == AnimationController.State.TRANSITIONING || controller.getTriggeredAnimation() != null) {
                return false;
            }
            if (state != AnimationController.State.RUNNING) {
                continue;
            }
            AnimationProcessor.QueuedAnimation queued = controller.getCurrentAnimation();
            // A running controller with no current animation counts as unsteady.
            if (queued == null) {
                return false;
            }
            Animation animation = queued.animation();
            Animation.Keyframes keyFrames = animation.keyFrames();
            if (keyFrames.sounds().length > 0 || keyFrames.particles().length > 0
                || keyFrames.customInstructions().length > 0
                || !(controller.getAnimationSpeed() * Math.max(
                time - ((AnimationControllerTickOffsetAccessor) controller).bons$tickOffset(), 0.0
            ) + Math.abs(controller.getAnimationSpeed()) < animation.length())) {
                return false;
            }
        }
        return true;
    }

    /// Writes the captured values back onto the bones and replays their change flags.
    public static void restore(Capture capture) {
        float[] values = capture.values;
        for (int i = 0; i < capture.bones.length; i++) {
            CoreGeoBone bone = capture.bones[i];
            int base = 9 * i;
            bone.setRotX(values[base]);
            bone.setRotY(values[base + 1]);
            bone.setRotZ(values[base + 2]);
            bone.setPosX(values[base + 3]);
            bone.setPosY(values[base + 4]);
            bone.setPosZ(values[base + 5]);
            bone.setScaleX(values[base + 6]);
            bone.setScaleY(values[base + 7]);
            bone.setScaleZ(values[base + 8]);
            // Clears any leftover change state before replaying the captured flags. This makes the
            // bones report exactly what the captured pass reported.
            bone.resetStateChanges();

            byte flags = capture.flags[i];
            if ((flags & 1) != 0) {
                bone.markRotationAsChanged();
            }
            if ((flags & 2) != 0) {
                bone.markPositionAsChanged();
            }
            if ((flags & 4) != 0) {
                bone.markScaleAsChanged();
            }
        }
    }

    /// Shadow check: a full animate just ran for a frame the cache says is holdable;
    /// compare the fresh bones against the capture.
    private static void shadowCompare(Capture capture, AnimationProcessor<?> processor) {
        SHADOW_CHECKS.incrementAndGet();
        float[] values = capture.values;
        double maxDelta = 0;
        for (int i = 0; i < capture.bones.length; i++) {
            CoreGeoBone bone = capture.bones[i];
            int base = 9 * i;
            maxDelta = Math.max(maxDelta, Math.abs(bone.getRotX() - values[base]));
            maxDelta = Math.max(maxDelta, Math.abs(bone.getRotY() - values[base + 1]));
            maxDelta = Math.max(maxDelta, Math.abs(bone.getRotZ() - values[base + 2]));
            maxDelta = Math.max(maxDelta, Math.abs(bone.getPosX() - values[base + 3]) / 16.0);
            maxDelta = Math.max(maxDelta, Math.abs(bone.getPosY() - values[base + 4]) / 16.0);
            maxDelta = Math.max(maxDelta, Math.abs(bone.getPosZ() - values[base + 5]) / 16.0);
        }
        // Rounds up to thousandths and keeps the maximum over all checks. Example: a delta of
        // 0.0012 records 2. Scale is not compared.
        SHADOW_MAX_DELTA_MILLI.accumulateAndGet((long) Math.ceil(maxDelta * 1000), Math::max);
    }

    /// Which entities may have their pose held: not players, the camera entity, passengers,
    /// vehicles or bosses, and smaller on screen than `PIXELS`.
    private static boolean candidate(Entity entity) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Players, the camera entity, passengers, vehicles, entities failing m_6072_() and
        // boss-tagged types always animate fully.
        if (entity instanceof Player || entity == minecraft.m_91288_()
            || entity.m_20159_() || entity.m_20160_() || !entity.m_6072_()
            || entity.m_6095_().m_204039_(Tags.EntityTypes.BOSSES)) {
            return false;
        }
        Matrix4f projection = RenderSystem.getProjectionMatrix();
        // Only a perspective matrix (m23 = -1, m33 = 0) updates the cached cot. Orthographic
        // passes such as GUI rendering keep the last value seen.
        if (projection.m23() == -1.0F && projection.m33() == 0.0F && projection.m11() > 0.0F) {
            lastCot = projection.m11();
        }
        // Until a perspective matrix has been seen, lastCot is 0 and nothing is held. NaN is also
        // rejected by this form of the test.
        if (!(lastCot > 0.0F)) {
            return false;
        }
        Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
        double height = entity.m_20206_();
        double dx = entity.m_20185_() - camera.f_82479_;
        // Distance is measured to the vertical middle of the entity, not its feet.
        double dy = entity.m_20186_() + height * 0.5 - camera.f_82480_;
        double dz = entity.m_20189_() - camera.f_82481_;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Guards the division in pixels(). A distance of 0.5 or less, or NaN, always animates
        // fully.
        if (!(distance > 0.5)) {
            return false;
        }
        return isSmall(height, distance, lastCot, minecraft.m_91268_().m_85442_());
    }

    /// `cot` is 1/tan(fov/2) from the projection matrix.
    public static boolean isSmall(double entityHeight, double distance, float cot, int screenHeight) {
        return pixels(entityHeight, distance, cot, screenHeight) < PIXELS;
    }

    public static double pixels(double entityHeight, double distance, float cot, int screenHeight) {
        // Example: height 2, cot 1.732 (60° fov), distance 100, screen 1080 gives 2 * 1.732 / 100
        // * 540 ≈ 18.7 pixels, which is under the default 24, so the pose is held.
        return entityHeight * cot / distance * (screenHeight * 0.5);
    }

    private static long gameTick() {
        Minecraft minecraft = Minecraft.m_91087_();
        // With no level loaded, this sentinel is one above Capture's default tick, so a fresh
        // entry never matches a tick. It is also small enough that the prune check in afterRun
        // stays false, so `gameTick - 100` cannot underflow.
        return minecraft.f_91073_ != null ? minecraft.f_91073_.m_46467_() : Long.MIN_VALUE + 1;
    }
}
