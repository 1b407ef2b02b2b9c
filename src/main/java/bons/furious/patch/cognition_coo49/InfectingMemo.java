package bons.furious.patch.cognition_coo49;

import com.cyanogen.experienceobelisk.recipe.InfectingRecipe;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code cognition_infecting_recipe_memo}: infecting recipe answers are kept per block and per
 * recipe manager, validated by the recipe generation token, so a change of recipes or tags drops
 * them. A manager holding any infecting recipe that is not exactly {@link InfectingRecipe} keeps the
 * original lookup.
 */
public final class InfectingMemo {
    /**
     * Volatile and checked on every lookup. Only "false" in any case turns the memo off.
     */
    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.cognitionInfectingRecipeMemo", "true"));
    /** Shadow mode: a kept answer is compared with the original lookup, whose answer is returned. */
    public static final boolean SHADOW = Boolean.getBoolean("bons_and_furious.cognitionInfectingRecipeMemo.shadow");
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static long hits, misses;

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** The generation token of the {@code vanilla_cooking_recipe_index} patch, reached by name; if it
     *  cannot be bound the memo stays off and lookups run as shipped. */
    private static final String TOKEN = "bons.furious.patch.vanilla_cooking_recipe_index.RecipeGenerationToken";

    private static final MethodHandle TOKEN_OF;
    private static final MethodHandle STILL_CURRENT;
    static {
        MethodHandle of = null, alive = null;
        try {
            // initialize=false leaves the token class's static setup to its own first use.
            Class<?> token = Class.forName(TOKEN, false, InfectingMemo.class.getClassLoader());
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            of = lookup.findStatic(token, "tokenOf", MethodType.methodType(Object.class, RecipeManager.class));
            alive = lookup.findStatic(token, "stillCurrent",
                    MethodType.methodType(boolean.class, RecipeManager.class, Object.class));
        } catch (Throwable e) {
            LOGGER.warn("Bons and Furious: cognition_infecting_recipe_memo cannot reach the recipe generation token ({}); infecting recipe lookups run as shipped", e.toString());
        }
        TOKEN_OF = of;
        STILL_CURRENT = alive;
    }

    /** Stands for a kept null answer. */
    private static final Object NONE = new Object();

    /** The token, the plain decision and the answers of one recipe generation. */
    private static final class Memo {
        final Object token;
        final boolean plain;
        final Map<Block, Object> answers = new IdentityHashMap<>();
        Memo(Object token, boolean plain) {
            this.token = token;
            this.plain = plain;
        }
    }

    /** Guarded by itself; weakly keyed so an entry goes with its manager. */
    private static final Map<RecipeManager, Memo> MEMOS = new WeakHashMap<>();

    private static volatile boolean announced;

    private InfectingMemo() {
    }

    private static Object tokenOf(RecipeManager recipes) {
        try {
            // invokeExact needs the call-site types to match the MethodType exactly, hence the
            // Object cast. A mismatch throws, is caught here, and reads as "no token".
            return TOKEN_OF == null ? null : (Object) TOKEN_OF.invokeExact(recipes);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean current(RecipeManager recipes, Object token) {
        try {
            // A null token or a failed call counts as stale, which forces a new generation.
            return STILL_CURRENT != null && token != null && (boolean) STILL_CURRENT.invokeExact(recipes, token);
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Whether every infecting recipe in the manager is exactly Cognition's own class; a null entry,
     * a subclass or a failure opts the manager out.
     */
    private static boolean plain(RecipeManager recipes) {
        try {
            // Checked once per generation, not per lookup.
            var all = recipes.m_44013_(InfectingRecipe.Type.INSTANCE);
            for (var recipe : all)
                if (recipe == null || recipe.getClass() != InfectingRecipe.class)
                    return false;
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /** Wraps the infecting recipe lookup for a block state, answering from the memo when it can. */
    public static BlockState infected(Level level, BlockState state, Operation<BlockState> original) {
        if (!enabled || level == null || state == null || TOKEN_OF == null)
            return original.call(level, state);

        RecipeManager recipes = level.m_7465_();
        if (recipes == null)
            return original.call(level, state);
        Block block = state.m_60734_();
        Memo memo;
        Object seen;
        synchronized (MEMOS) {
            memo = MEMOS.get(recipes);
            // A missing or stale memo is rebuilt inside the lock, so concurrent callers agree on
            // one generation.
            if (memo == null || !current(recipes, memo.token)) {
                // Start a new generation; without a token the manager has no memo.
                Object token = tokenOf(recipes);
                if (token == null) {
                    MEMOS.remove(recipes);
                    memo = null;
                } else {
                    memo = new Memo(token, plain(recipes));
                    MEMOS.put(recipes, memo);
                }
            }
            // A null here means "not kept yet". A kept null answer is stored as NONE.
            seen = memo != null && memo.plain ? memo.answers.get(block) : null;
        }
        if (memo == null || !memo.plain)
            return original.call(level, state);
        if (seen != null) {
            // NONE maps back to a null answer.
            BlockState answered = seen == NONE ? null : (BlockState) seen;
            if (SHADOW) {
                // Ask the original lookup, count and log mismatches, and return its answer.
                BlockState asked = original.call(level, state);
                SHADOW_CHECKS.incrementAndGet();
                // Answers are compared by identity. Only the first 20 mismatches are logged, but
                // every mismatch is counted.
                if (asked != answered && SHADOW_MISMATCHES.incrementAndGet() <= 20)
                    LOGGER.warn("Bons and Furious: cognition_infecting_recipe_memo SHADOW MISMATCH for {}: kept {}, asked {}", block, answered, asked);
                return asked;
            }
            hits++;
            return answered;
        }

        // The original lookup runs outside the lock, so a slow lookup does not block other blocks'
        // memo reads.
        BlockState answer = original.call(level, state);
        misses++;
        synchronized (MEMOS) {
            // The answer is filed only while the generation that asked is still current, so a
            // recipe change mid-scan can never plant yesterdays answer under todays token.
            if (MEMOS.get(recipes) == memo && current(recipes, memo.token))
                memo.answers.put(block, answer == null ? NONE : answer);
        }
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: cognition_infecting_recipe_memo: infecting recipe answers are kept per block until the recipes or tags change");
        }
        return answer;
    }
}
