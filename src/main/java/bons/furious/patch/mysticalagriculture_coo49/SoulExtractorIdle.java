package bons.furious.patch.mysticalagriculture_coo49;

import bons.furious.mixin.mysticalagriculture_coo49.RecipeManagerProbeMixin;

import com.blakebr0.mysticalagriculture.crafting.recipe.SoulExtractionRecipe;
import com.blakebr0.mysticalagriculture.init.ModRecipeTypes;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code mysticalagriculture_soul_extractor_idle_skip}: an idle Soul Extractor, whose
 * input slot is empty, skips its recipe look-up once it has been proven that every
 * soul extraction recipe is a plain {@link SoulExtractionRecipe} whose input is a plain
 * {@link Ingredient} that rejects an empty stack. The proof is pinned to one recipe
 * manager and its generation token.
 *
 * When the proof cannot be completed, the look-up runs as shipped.
 */
public final class SoulExtractorIdle {

    /** Feature switch. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(
                    System.getProperty("bons_and_furious.mysticalagricultureSoulExtractorIdleSkip", "true"));

    /** Verification mode: the scan still runs and its result is compared. */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.mysticalagricultureSoulExtractorIdleSkip.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();
    public static final AtomicLong SKIPPED = new AtomicLong();

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /*
     * The recipe generation token, looked up reflectively from the vanilla cooking
     * recipe index patch; without it no proof can be made.
     */
    private static final MethodHandle TOKEN_OF;
    private static final MethodHandle STILL_CURRENT;

    static {
        MethodHandle tokenOf;
        MethodHandle stillCurrent;
        try {
            Class<?> token = Class.forName(
                    "bons.furious.patch.vanilla_cooking_recipe_index.RecipeGenerationToken",
                    false, SoulExtractorIdle.class.getClassLoader());
            MethodHandles.Lookup lookup = MethodHandles.lookup();
            tokenOf = lookup.findStatic(token, "tokenOf",
                    MethodType.methodType(Object.class, RecipeManager.class));
            stillCurrent = lookup.findStatic(token, "stillCurrent",
                    MethodType.methodType(boolean.class, RecipeManager.class, Object.class));
        } catch (Throwable t) {
            // Without the token the gate stays closed and the scan runs as shipped.
            LOGGER.warn("Bons and Furious: mysticalagriculture_soul_extractor_idle_skip cannot reach the recipe generation token ({}); the Soul Extractor's recipe look-up runs as shipped",
                    t.toString());
            tokenOf = null;
            stillCurrent = null;
        }
        TOKEN_OF = tokenOf;
        STILL_CURRENT = stillCurrent;
    }

    /** Everything the gate needs to answer, gathered once and pinned to one manager. */
    record Proof(RecipeManager manager, RecipeType<?> type, Object token, int recipes, String why) {}

    private static volatile Proof proof;
    private static volatile RecipeType<?> soulType;
    private static volatile boolean announced;
    private static volatile boolean steppedAside;
    /* Counts calls while a failed proof is held; only one in 64 of them re-proves. */
    private static int retry;

    private SoulExtractorIdle() {
    }

    /**
     * The gate. True means the recipe look-up is known to find no recipe, so it is
     * not made; false when the look-up has to run as shipped.
     */
    public static boolean none(Level level, RecipeType<?> type, Container container) {
        if (type == null || container == null || level == null) return false;
        // Any value of MaProbe.bits other than 7 keeps the gate closed, and the reason is logged
        // once.
        if (MaProbe.bits != MaProbe.PROBE_ALL) {
            if (!steppedAside) stepAside(MaProbe.why());
            return false;
        }
        // A failed proof for this type is re-checked only once in 64 calls.
        Proof p = proof;
        // (++retry & 63) is non-zero for 63 of every 64 increments, so a held failed proof for
        // this type answers false at once. Every 64th call goes on to proof(), which scans again
        // only if the manager, type or token no longer match.
        if (p != null && p.why() != null && p.type() == type && (++retry & 63) != 0) {
            return false;
        }
        final ItemStack input;
        try {
            // A container may throw when its slot is read.
            input = container.m_8020_(0);
        } catch (RuntimeException escaped) {
            return false;
        }
        // Only an input stack for which m_41619_ is true goes on; a null stack runs the look-up.
        if (input == null || !input.m_41619_()) return false;
        final RecipeManager manager;
        try {
            manager = level.m_7465_();
        } catch (RuntimeException escaped) {
            return false;
        }
        // Only the exact RecipeManager class is proven; a subclass always runs the look-up.
        if (manager == null || manager.getClass() != RecipeManager.class) return false;
        // Without the token handles no proof can be confirmed as current.
        if (STILL_CURRENT == null) return false;
        p = proof(manager, type);
        // Both a missing proof (no token) and a proof holding a reason run the look-up.
        if (p == null || p.why() != null) return false;
        if (!announced) announce(p);
        SKIPPED.incrementAndGet();
        return true;
    }

    /**
     * Shadow-mode check of the Optional the look-up really produced: any recipe found
     * where the gate would have skipped is logged as a mismatch.
     */
    public static Optional shadow(Optional found) {
        final long n = SHADOW_CHECKS.incrementAndGet();
        // A null or empty result agrees with the skip; only a found recipe is a mismatch. Logging
        // stops after 20 mismatches, but the counter keeps counting.
        if (found == null || found.isEmpty()) return found;
        if (SHADOW_MISMATCHES.incrementAndGet() <= 20L) {
            LOGGER.warn("Bons and Furious: mysticalagriculture_soul_extractor_idle_skip SHADOW MISMATCH {} (check {}): the scan found {}",
                    SHADOW_MISMATCHES.get(), n, found.get());
        }
        return found;
    }

    public static RecipeType<?> soulType() {
        final RecipeType<?> own = soulType;
        // Until one resolve succeeds, every call tries again; reset() clears the cached type.
        return own != null ? own : resolveSoulType();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecipeType<?> resolveSoulType() {
        // The resolve can throw; nothing is cached unless it succeeded.
        final RecipeType t;
        try {
            t = ModRecipeTypes.SOUL_EXTRACTION.get();
        } catch (Throwable escaped) {
            return null;
        }
        soulType = t;
        return t;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Proof proof(RecipeManager manager, RecipeType<?> type) {
        final Proof p = proof;
        // A held proof is reused only for the identical manager and type and a token that
        // STILL_CURRENT still accepts; any change means a fresh scan.
        if (p != null && p.manager() == manager && p.type() == type
                && current(manager, p.token())) return p;
        final Object token = tokenOf(manager);
        // Nothing is cached without a token, so the next call tries again.
        if (token == null) return null;
        String why = null;
        int recipes = 0;
        try {
            Map table = ((RecipeManagerProbeMixin) (Object) manager).bons$mysticalagricultureRecipes();
            if (table == null) {
                why = "the recipe manager has no recipe table";
            } else {
                // A type with no recipes gives a proof with zero recipes and no reason, so the
                // gate skips.
                Map<?, ?> forType = (Map<?, ?>) table.getOrDefault(type, Collections.emptyMap());
                scan:
                for (Object recipe : forType.values()) {
                    // Exact class match: a subclass of SoulExtractionRecipe fails the proof.
                    if (recipe == null || recipe.getClass() != SoulExtractionRecipe.class) {
                        why = "a soul extraction recipe of another class ("
                                + (recipe == null ? "null" : recipe.getClass().getName()) + ")";
                        break scan;
                    }
                    // Only element 0 of the m_7527_ list is checked. If reading it throws, the
                    // catch below records the recipes as unreadable.
                    Ingredient input = ((SoulExtractionRecipe) recipe).m_7527_().get(0);
                    // A subclass of Ingredient fails the proof without being tested.
                    if (input == null || input.getClass() != Ingredient.class) {
                        why = "an input ingredient of another class ("
                                + (input == null ? "null" : input.getClass().getName()) + ")";
                        break scan;
                    }
                    // An ingredient that accepts the empty stack could match an idle extractor.
                    if (input.test(ItemStack.f_41583_)) {
                        why = "an input ingredient accepts an empty slot";
                        break scan;
                    }
                    // Counts only recipes that passed. The count is shown by announce(), which
                    // only runs for a proof without a reason.
                    recipes++;
                }
            }
        } catch (Throwable t) {
            // Any Throwable becomes a reason, so an unreadable table is held like any other failed
            // proof.
            why = "the recipes could not be read (" + t + ")";
        }
        final Proof done = new Proof(manager, type, token, recipes, why);
        // Make sure the stop listener is in place before a proof is kept.
        hookStop();
        // A failed proof is kept too; the 1-in-64 retry in none() relies on this.
        proof = done;
        return done;
    }

    private static volatile boolean hooked;

    /**
     * Registers at most once. hooked is set before the attempt, so a failed registration is not
     * tried again.
     */
    private static void hookStop() {
        if (hooked) return;
        synchronized (SoulExtractorIdle.class) {
            if (hooked) return;
            hooked = true;
            try {
                MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, true,
                        ServerStoppedEvent.class, e -> {
                            // Drop the stopped world's recipe manager.
                            proof = null;
                        });
            } catch (Throwable t) {
                LOGGER.warn("Bons and Furious: mysticalagriculture_soul_extractor_idle_skip could not listen for the server's stop ({}); a closed world's recipes may stay in memory",
                        t.toString());
            }
        }
    }

    // ---- Generation token ------------------------------------------------------------

    static Object tokenOf(RecipeManager manager) {
        try {
            // No token means no proof, so the scan runs.
            return TOKEN_OF == null ? null : (Object) TOKEN_OF.invokeExact(manager);
        } catch (Throwable t) {
            return null;
        }
    }

    static boolean current(RecipeManager manager, Object token) {
        try {
            // The (boolean) cast matches the handle's return type exactly. A throw counts as not
            // current.
            return STILL_CURRENT != null && (boolean) STILL_CURRENT.invokeExact(manager, token);
        } catch (Throwable t) {
            return false;
        }
    }

    // ---- Logging ---------------------------------------------------------------------

    private static void stepAside(String why) {
        if (steppedAside) return;
        steppedAside = true;
        LOGGER.info("Bons and Furious: mysticalagriculture_soul_extractor_idle_skip steps aside: {}; the Soul Extractor's recipe look-up runs as shipped", why);
    }

    private static void announce(Proof p) {
        announced = true;
        LOGGER.info("Bons and Furious: mysticalagriculture_soul_extractor_idle_skip applies (an idle Soul Extractor finds no recipe without scanning the {} soul extraction recipes, none of which accepts an empty input){}",
                p.recipes(), SHADOW ? " (SHADOW MODE: the scan runs every time and is compared)" : "");
    }

    /** Drop the per-run derivations. */
    public static void reset() {
        // announced, steppedAside and retry are not cleared.
        proof = null;
        soulType = null;
    }
}
