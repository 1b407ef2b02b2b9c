package bons.furious.patch.iceandfire_client_c49;

import com.github.alexthe666.iceandfire.entity.EntityDragonBase;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Keeps the texture Ice and Fire's dragon renderer resolves, keyed by variant name,
 * dragon stage and the model-dead, male, skeletal, sleeping and blinking flags.
 * <p>
 * With shadow verification on, the original is always called and compared against
 * the kept texture; mismatches are counted and the first few logged, and the
 * original's answer is returned.
 */
public final class DragonTextureKey
{
    public static final String KEY = "iceandfire_dragon_texture_key";

    public static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public static volatile boolean enabled = !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.iceandfireDragonTextureKey", "true"));

    /**
     * Compare the kept texture against the original call on every lookup.
     */
    public static volatile boolean SHADOW = Boolean.getBoolean("bons_and_furious.iceandfireDragonTextureKey.shadow");

    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    private static volatile boolean announced;

    private DragonTextureKey()
    {
    }

    /**
     * Rows are created on first use of a variant name and never removed.
     */
    public static final class Memo
    {
        /**
         * One 256-entry row per variant name, indexed by stage and flags.
         */
        final HashMap<String, ResourceLocation[]> rows = new HashMap<>();
    }

    public static ResourceLocation texture(Memo memo, EntityDragonBase dragon, Operation<ResourceLocation> original)
    {
        if (!enabled)
        {
            return original.call(dragon);
        }

        String variant = dragon.getVariantName(dragon.getVariant());
        int stage = dragon.getDragonStage();
        boolean modelDead = dragon.isModelDead();
        boolean male = dragon.isMale();
        boolean skeletal = dragon.isSkeletal();
        boolean sleeping = dragon.m_5803_();
        boolean blinking = dragon.isBlinking();

        // The stage has to fit in three bits for the index; otherwise call the original.
        if (variant == null || (stage & ~7) != 0)
        {
            return original.call(dragon);
        }

        // Stage in bits 5-7, the five flags below it.
        int index = (stage << 5) | (modelDead ? 16 : 0) | (male ? 8 : 0) | (skeletal ? 4 : 0) | (sleeping ? 2 : 0) | (blinking ? 1 : 0);

        ResourceLocation[] row = memo.rows.get(variant);

        if (row == null)
        {
            // The largest index is 7 << 5 | 31 = 255, hence 256 slots; stage 3, male and blinking
            // gives 96 + 8 + 1 = 105.
            memo.rows.put(variant, row = new ResourceLocation[256]);
        }

        ResourceLocation memoed = row[index];

        // A null slot means not yet resolved, so a null answer from the original is never kept and
        // is asked for again each time.
        if (memoed != null && !SHADOW)
        {
            return memoed;
        }

        ResourceLocation fresh = original.call(dragon);

        // Only the first answer for a slot is kept; later shadow calls never overwrite it.
        if (memoed == null)
        {
            row[index] = fresh;

            if (!announced)
            {
                announced = true;
                LOGGER.info("Bons and Furious: {} applies (Ice and Fire's dragon renderer keeps its texture per variant and state)", KEY);
            }
        }
        // Shadow check: a differing reference is logged, the original's answer is returned.
        else
        {
            long checks = SHADOW_CHECKS.incrementAndGet();

            // Textures that are equal but held in different instances count as mismatches; only
            // the first 20 are logged.
            if (memoed != fresh && SHADOW_MISMATCHES.incrementAndGet() <= 20)
            {
                // index & 31 prints the five flag bits without the stage.
                LOGGER.warn("Bons and Furious: {} shadow mismatch #{} of {} ({} stage {} flags {}): kept {}, stock {}", KEY, SHADOW_MISMATCHES.get(), checks, variant, stage, index & 31, memoed, fresh);
            }
        }

        return fresh;
    }
}
