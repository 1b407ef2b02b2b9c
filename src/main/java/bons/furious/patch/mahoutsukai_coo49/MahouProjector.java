package bons.furious.patch.mahoutsukai_coo49;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraftforge.common.extensions.IForgeItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import stepsword.mahoutsukai.util.EffectUtil;

/**
 * The projector renderer's enchantment test, answered {@code false} for stacks
 * without NBT whose item keeps Forge's default {@code getEnchantmentLevel},
 * as long as every probe proved its target unchanged.
 */
public final class MahouProjector {

    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Key naming this patch in the log. */
    public static final String KEY = "mahoutsukai_projector_enchant_precheck";

    /** Master off switch, read on every call. */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty(
                    "bons_and_furious.mahoutsukaiProjectorEnchantPrecheck", "true"));

    /**
     * Shadow switch: always ask as shipped and count every stack for which the
     * shortcut would have answered differently.
     */
    public static final boolean SHADOW =
            Boolean.getBoolean("bons_and_furious.mahoutsukaiProjectorEnchantPrecheck.shadow");

    /** Shadow compares done. */
    public static final AtomicLong SHADOW_CHECKS = new AtomicLong();

    /** Shadow compares that disagreed. */
    public static final AtomicLong SHADOW_MISMATCHES = new AtomicLong();

    /** Calls answered by the shortcut. */
    public static long answered;

    private static volatile boolean announced;
    private static volatile boolean warned;

    /** Per item class: whether it keeps the default {@code getEnchantmentLevel}. */
    static final ClassValue<Boolean> DEFAULT_LEVEL = new ClassValue<>() {
        @Override
        protected Boolean computeValue(final Class<?> type) {
            return defaultLevel(type);
        }
    };

    private MahouProjector() {}

    /** Replacement for the renderer's call to {@code EffectUtil.hasEnchantment}. */
    public static boolean hasEnchantment(final ItemStack stack, final Enchantment enchantment) {
        // This compares with ALL, so until all five probes have passed, including before any has
        // run, the shipped call answers.
        if (MahouProjectorProbe.bits != MahouProjectorProbe.ALL) {
            // not every probe proved its target: ask as shipped
            if (!warned && MahouProjectorProbe.anyRefused()) {
                standAside();
            }
            return EffectUtil.hasEnchantment(stack, enchantment);
        }

        if (!enabled || !untaggedDefault(stack)) {
            return EffectUtil.hasEnchantment(stack, enchantment);
        }

        if (SHADOW) {
            // In shadow mode the shipped answer is always returned. A true answer is a mismatch
            // because the shortcut would have said false.
            final boolean shipped = EffectUtil.hasEnchantment(stack, enchantment);
            SHADOW_CHECKS.incrementAndGet();
            {
                if (shipped) {
                    final long n = SHADOW_MISMATCHES.incrementAndGet();
                    if (n <= 20) LOGGER.warn("Bons and Furious: {} SHADOW MISMATCH {}: "
                                        + "{} has no tag but reports the projector enchantment",
                            KEY, n, stack);
                }
            }
            return shipped;
        }
        answered++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: {} applies (Mahou Tsukai's projector "
                    + "renderer no longer walks the enchantments of armour without NBT)", KEY);
        }
        // Reached only when untaggedDefault held for this stack.
        return false;
    }

    private static void standAside() {
        warned = true;
        LOGGER.warn("Bons and Furious: {} stands aside ({}); the projector renderer "
                + "asks every stack as shipped", KEY, MahouProjectorProbe.why());
    }

    /**
     * Whether the stack has no tag, all probes passed, and its item keeps the
     * default {@code getEnchantmentLevel}.
     */
    public static boolean untaggedDefault(final ItemStack stack) {
        // A non-null m_41783_ sends the stack down the shipped path.
        if (stack == null || stack.m_41783_() != null) return false;
        // The probe check is repeated because this method is public and may be called on its own.
        if (MahouProjectorProbe.bits != MahouProjectorProbe.ALL) return false;
        final Item carrier = stack.m_41720_();
        // The class walk runs once per item class and is cached by DEFAULT_LEVEL.
        return carrier != null && DEFAULT_LEVEL.get(carrier.getClass());
    }

    /**
     * Whether no class or interface above the carrier declares its own
     * {@code getEnchantmentLevel(ItemStack, Enchantment)} and {@code IForgeItem}
     * is among its interfaces.
     */
    static boolean defaultLevel(final Class<?> carrier) {
        try {
            final Set<Class<?>> seen = new HashSet<>();
            final ArrayDeque<Class<?>> queue = new ArrayDeque<>();
            // The superclass chain is walked first. Any class declaring its own method ends the
            // walk with false.
            for (Class<?> c = carrier; c != null; c = c.getSuperclass()) {
                if (declares(c)) return false;
                // Interfaces of every class in the chain are queued for a breadth-first walk.
                for (final Class<?> i : c.getInterfaces()) queue.add(i);
            }
            boolean saw = false;
            while (!queue.isEmpty()) {
                final Class<?> i = queue.poll();
                // An interface reached through several paths is examined only once.
                if (!seen.add(i)) continue;
                // IForgeItem holds the default itself, so it is not tested by declares. Its
                // superinterfaces are still walked.
                if (i == IForgeItem.class) saw = true;
                else if (declares(i)) return false;
                for (final Class<?> j : i.getInterfaces()) queue.add(j);
            }
            // Without IForgeItem among the interfaces the answer is false, and the shortcut is not
            // used.
            return saw;
        } catch (final Throwable t) {
            // Any failure to inspect a class keeps the shortcut off for that class.
            return false;
        }
    }

    /** Whether the type declares an instance {@code getEnchantmentLevel(ItemStack, Enchantment)}. */
    private static boolean declares(final Class<?> holder) {
        for (final Method m : holder.getDeclaredMethods()) {
            if (!m.getName().equals("getEnchantmentLevel")) continue;
            // A static method cannot override, so it is skipped.
            if (Modifier.isStatic(m.getModifiers())) continue;
            final Class<?>[] p = m.getParameterTypes();
            if (p.length == 2 && p[0] == ItemStack.class && p[1] == Enchantment.class) return true;
        }
        return false;
    }
}
