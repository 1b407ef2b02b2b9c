package bons.furious.patch.valkyrien_block_registration;

import bons.furious.mixin.valkyrien_block_registration.BlockBehaviourPropertiesAccessor;
import bons.furious.mixin.valkyrien_block_registration.PropertiesSolidAccessor;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.mojang.logging.LogUtils;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.VarHandle;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.embeddedt.modernfix.duck.IBlockState;
import org.slf4j.Logger;

/// Answers `isSolid` and the context-free collision shape for block states
/// whose ModernFix lazy cache is not built yet, computing them from the
/// block's properties and its collision shape instead of building the whole
/// cache through the original calls.
///
/// Every answer is folded into a digest, so runs can be compared.
public final class LightRegistration {

    private static final Logger LOGGER = LogUtils.getLogger();

    /// The user's opt out. `-Dbons_and_furious.vsRegistration=false`
    /// switches every override off, so the original code runs as if this
    /// patch were not present.
    public static final boolean ACTIVE = !"false"
        .equalsIgnoreCase(System.getProperty("bons_and_furious.vsRegistration", "true"));

    /// Recompute every answer the old way and warn on any difference.
    static final boolean VERIFY = Boolean.getBoolean("bons_and_furious.vsRegistration.verify");

    /// Print a summary when the JVM exits. Verifying implies it.
    static final boolean METRICS = VERIFY || Boolean.getBoolean("bons_and_furious.vsRegistration.metrics");

    /// How answers were reached.
    public static final LongAdder COMPUTED_SOLID = new LongAdder();
    public static final LongAdder COMPUTED_SHAPE = new LongAdder();
    public static final LongAdder ORIGINAL = new LongAdder();
    public static final LongAdder COMPARED = new LongAdder();
    public static final LongAdder MISMATCHED = new LongAdder();

    /// All answers folded together; order independent, so it does not
    /// depend on worker interleaving. For comparing a run's answers
    /// against another run's.
    private static final AtomicLong DIGEST = new AtomicLong();

    /// ModernFix's static `buildingCache` flag on `BlockStateBase`, or null
    /// when it is not there.
    private static final VarHandle BUILDING = buildingFlag();

    /// Whether ModernFix's lazy block-state cache is installed along with
    /// its build flag; the overrides stand aside otherwise.
    private static final boolean LAZY = lazyCachePresent();

    /// The state [#isSolid] last computed and the collision shape it built
    /// for it, handed to the following [#collisionShape] call on the same
    /// thread.
    private static final ThreadLocal<Object[]> LAST = ThreadLocal.withInitial(() -> new Object[2]);

    static {
        if (METRICS) {
            Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.println(
                "Bons and Furious valkyrien_block_registration_lazy_cache: isSolid computed " + COMPUTED_SOLID.sum()
                    + ", collision shapes handed over " + COMPUTED_SHAPE.sum()
                    + ", original calls " + ORIGINAL.sum()
                    + ", compared " + COMPARED.sum() + ", differences " + MISMATCHED.sum()
                    + ", digest of all answers " + Long.toHexString(DIGEST.get())
            ), "Bons and Furious VS registration summary"));
        }
    }

    private LightRegistration() {}

    private static VarHandle buildingFlag() {
        try {
            final Class<?> stateClass = BlockBehaviour.BlockStateBase.class;
            return MethodHandles.privateLookupIn(stateClass, MethodHandles.lookup())
                .findStaticVarHandle(stateClass, "buildingCache", boolean.class);
        } catch (final Throwable e) {
            return null;
        }
    }

    /// Whether ModernFix's `IBlockState` duck is implemented by block states
    /// and the build flag was found. Looked up by name, so nothing fails when
    /// ModernFix is absent.
    private static boolean lazyCachePresent() {
        try {
            // Loaded with initialize false, so no static initialiser of the duck runs. A missing
            // class lands in the catch and gives false.
            if (!Class.forName("org.embeddedt.modernfix.duck.IBlockState", false,
                    LightRegistration.class.getClassLoader()).isAssignableFrom(BlockState.class)) {
                return false;
            }
            if (BUILDING != null) {
                return true; // the flag its cache-build sets exists
            }
            LOGGER.info("Bons and Furious: valkyrien_block_registration_lazy_cache keeps the original calls: ModernFix's lazy block-state cache is here, but not the flag its cache build sets (another ModernFix build)");
            return false;
        } catch (final Throwable e) {
            return false;
        }
    }

    /// ModernFix's per-state laziness, read through its own duck: a separate
    /// class, so the duck type resolves only once ModernFix is known to be
    /// present.
    private static final class Duck {
        /**
         * Only call after LAZY is true, or IBlockState may fail to resolve.
         */
        static boolean unbuilt(final BlockState state) {
            return ((IBlockState) state).isCacheInvalid();
        }
    }

    /// Computes the state's context-free collision shape while holding
    /// ModernFix's build flag. Null means the original call must be used:
    /// the cache was built meanwhile, a build is already running, or the
    /// shape is not empty while the state answers `m_271730_`.
    private static VoxelShape cacheCollisionShape(final BlockState state, final Block block) {
        // Called before the class lock is taken; its result is unused.
        state.m_60819_();
        // Serialised on the state class, so only one build runs at a time.
        synchronized (BlockBehaviour.BlockStateBase.class) {

        if (!Duck.unbuilt(state) || (boolean) BUILDING.get()) {
            return null; // another worker built it while we waited, or its build reads back from inside
        }

        // Set only while holding the class lock. A nested build that reads the flag back sees true
        // and returns null to its caller.
        BUILDING.set(true);
        try {
            final VoxelShape shape = block.m_5939_(
                state, EmptyBlockGetter.INSTANCE, BlockPos.f_121853_,
                CollisionContext.m_82749_()
            );
            return (shape.m_83281_() || !state.m_271730_()) ? shape : null;
        } finally {
            // Cleared in finally, so a throwing m_5939_ cannot leave the flag set and push every
            // later build to the original call.
            BUILDING.set(false);
        }
        }
    }

    private static void digest(final BlockState state, final long answer) {
        // Summed, not chained. Addition is commutative, so the digest depends on which answers
        // were given, not on their order across workers. Overflow wraps.
        final long h = state.toString().hashCode() * -7046029254386353131L ^ answer;
        final long m = (h ^ (h >>> 32)) * -2960836687051489901L;
        DIGEST.addAndGet(m ^ (m >>> 32));
    }

    /// FNV-style hash over the bounds of the shape's boxes, in their order.
    private static long shapeHash(final VoxelShape shape) {
        // A shape with no boxes hashes to the seed. The same boxes in another order give another
        // hash.
        long hash = 5903417615004085309L;
        for (final AABB b : shape.m_83299_()) {
            for (final double v : new double[] {b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_}) {
                hash = (hash ^ Double.doubleToLongBits(v)) * 0x100000001B3L;
            }
        }
        return hash;
    }

    public static boolean isSolid(final BlockState state, final Operation<Boolean> original) {
        final boolean answer = isSolid0(state, original);
        if (METRICS) {
            // 1 and 2 rather than 1 and 0, so a false answer still changes the digest.
            digest(state, answer ? 1 : 2);
        }
        return answer;
    }

    private static boolean isSolid0(final BlockState state, final Operation<Boolean> original) {
        // LAZY is tested before Duck.unbuilt, so the Duck class is never loaded when ModernFix is
        // absent or its flag was not found.
        if (!ACTIVE || !LAZY || !Duck.unbuilt(state)) {
            if (METRICS) {
                ORIGINAL.increment();
            }
            return original.call(state);
        }
        if (state.m_271730_()) {
            if (METRICS) {
                ORIGINAL.increment();
            }
            return original.call(state);
        }

        // Forced solidity first, then the collision shape's bounds.
        final Block block = state.m_60734_();
        final BlockBehaviour.Properties properties = ((BlockBehaviourPropertiesAccessor) (Object) block).bons$properties();
        final boolean computed;
        VoxelShape parked = null;
        // Tested before forceSolidOff, so a block with both set counts as solid.
        if (((PropertiesSolidAccessor) (Object) properties).bons$forceSolidOn()) {
            computed = true;
        } else if (((PropertiesSolidAccessor) (Object) properties).bons$forceSolidOff()) {
            computed = false;
        } else if (block.m_49967_()) {
            computed = false;
        } else {
            final VoxelShape shape = cacheCollisionShape(state, block);
            if (shape == null) {
                if (METRICS) {
                    ORIGINAL.increment();
                }
                return original.call(state);
            }
            if (shape.m_83281_()) {
                computed = false;
            } else {
                final AABB bounds = shape.m_83215_();
                // Either bound suffices. For example, m_82376_ of 1.0 makes the state solid even
                // when m_82309_ is 0.
                computed = bounds.m_82309_() >= 0.7291666666666666 || bounds.m_82376_() >= 1.0;
            }
            parked = shape;
        }
        // Written on every computed path, including forced ones with a null shape. This replaces
        // any handover collisionShape did not consume.
        LAST.get()[0] = state; // handed to the next collisionShape call on this thread
        LAST.get()[1] = parked;
        if (METRICS) {
            COMPUTED_SOLID.increment();
        }

        if (VERIFY) {
            final boolean reference = original.call(state);
            COMPARED.increment();
            if (reference != computed) {
                MISMATCHED.increment();
                LOGGER.warn(
                    "Bons and Furious: valkyrien_block_registration_lazy_cache computed isSolid {} for {}, the game says {}",
                    computed, state, reference
                );
                // On a difference the game's answer wins. The parked shape is still handed over.
                return reference;
            }
            if (parked != null) {
                final VoxelShape fresh = state.m_60812_(EmptyBlockGetter.INSTANCE, BlockPos.f_121853_);
                COMPARED.increment();
                // The same object needs no comparison. Only distinct shapes go through m_83157_.
                if (fresh != parked && Shapes.m_83157_(fresh, parked, BooleanOp.f_82687_)) {
                    MISMATCHED.increment();
                    LOGGER.warn(
                        "Bons and Furious: valkyrien_block_registration_lazy_cache computed another collision shape for {} than the game",
                        state
                    );
                }
            }
        }
        return computed;
    }

    public static VoxelShape collisionShape(
            final BlockState state, final BlockGetter level, final BlockPos pos,
            final Operation<VoxelShape> original
    ) {
        final VoxelShape shape = collisionShape0(state, level, pos, original);
        if (METRICS) {
            digest(state, shapeHash(shape));
        }
        return shape;
    }

    private static VoxelShape collisionShape0(
            final BlockState state, final BlockGetter level, final BlockPos pos,
            final Operation<VoxelShape> original
    ) {
        if (!ACTIVE || !LAZY || !Duck.unbuilt(state)) {
            if (METRICS) {
                ORIGINAL.increment();
            }
            return original.call(state, level, pos);
        }

        final Block block = state.m_60734_();
        final VoxelShape shape;
        if (block.m_49967_()) {
            // Built against the real level and position rather than the empty getter. LAST is left
            // as it was.
            shape = state.m_60742_(level, pos, CollisionContext.m_82749_());
        } else {
            // Reuse the shape isSolid just built for this state, or build it now.
            final VoxelShape fromCache = LAST.get()[0] == state
                && LAST.get()[1] != null
                    ? (VoxelShape) LAST.get()[1]
                    : cacheCollisionShape(state, block);
            // Cleared either way, so a parked shape is used at most once and cannot leak to a
            // later state.
            LAST.get()[0] = null;
            LAST.get()[1] = null;
            if (fromCache == null) {
                if (METRICS) {
                    ORIGINAL.increment();
                }
                return original.call(state, level, pos);
            }
            shape = fromCache;
        }
        if (METRICS) {
            COMPUTED_SHAPE.increment();
        }

        if (!VERIFY) {
            return shape;
        }
        // Under VERIFY the game's shape is always returned; the computed one is only compared
        // against it.
        final VoxelShape reference = original.call(state, level, pos);
        COMPARED.increment();
        if (reference != shape && Shapes.m_83157_(reference, shape, BooleanOp.f_82687_)) {
            MISMATCHED.increment();
            LOGGER.warn(
                "Bons and Furious: valkyrien_block_registration_lazy_cache computed another collision shape for {} than the game",
                state
            );
        }
        return reference;
    }

}
