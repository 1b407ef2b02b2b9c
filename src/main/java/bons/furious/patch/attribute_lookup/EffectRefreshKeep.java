package bons.furious.patch.attribute_lookup;

import bons.furious.guard.Declared;
import bons.furious.mixin.attribute_lookup.AttributeMapRefreshAccessor;
import bons.furious.mixin.attribute_lookup.MobEffectTemplatesAccessor;

import java.lang.invoke.MethodType;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * {@code vanilla_effect_refresh_modifier_keep}: refreshing an effect at an amplifier whose attribute
 * modifiers the entity already holds unchanged keeps those modifiers instead of removing and re-adding
 * them. The decision is a pure read of live state: per template, the instance still holds the template
 * id and operation, the amplifier-scaled value is bit-exact, the name is still the effect's, and the
 * modifier is stored permanent. Any divergence returns false and the vanilla path runs.
 * <p>
 * Effects that override the modifier add/remove or value methods stand down.
 */
public final class EffectRefreshKeep {
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    /** Master kill switch for this patch (system property at class init). */
    public static volatile boolean enabled =
            !"false".equalsIgnoreCase(System.getProperty("bons_and_furious.vanillaEffectRefreshModifierKeep", "true"));

    /** Times the refresh was left untouched. */
    public static long kept;

    private static volatile boolean announced;

    /**
     * These must match the checked methods exactly: two that take (LivingEntity, AttributeMap,
     * int) and return void, and one that takes (int, AttributeModifier) and returns double.
     */
    private static final MethodType MODIFIERS_SIG = MethodType.methodType(void.class,
            LivingEntity.class, AttributeMap.class, int.class);
    private static final MethodType VALUE_SIG = MethodType.methodType(double.class,
            int.class, AttributeModifier.class);

    /**
     * True when the effect class inherits the two modifier methods and the value method from
     * {@link MobEffect} without overriding them. Memoized per class.
     */
    static final ClassValue<Boolean> PLAIN = new ClassValue<>() {
        @Override
        protected Boolean computeValue(Class<?> c) {
            return Declared.inherits(c, MobEffect.class, "m_6385_", MODIFIERS_SIG)
                    && Declared.inherits(c, MobEffect.class, "m_6386_", MODIFIERS_SIG)
                    && Declared.inherits(c, MobEffect.class, "m_7048_", VALUE_SIG);
        }
    };

    private EffectRefreshKeep() {}

    /**
     * True when re-applying {@code effect}'s attribute modifiers at {@code amplifier} would change
     * nothing on {@code map}. Read-only; any deviation from the expected shape returns false.
     */
    public static boolean unchanged(MobEffect effect, AttributeMap map, int amplifier) {
        if (!enabled || effect == null || map == null || !AttributeReapply.available()) return false;
        if (!(effect instanceof MobEffectTemplatesAccessor eff)
                || !(map instanceof AttributeMapRefreshAccessor attr)) return false;
        if (!PLAIN.get(effect.getClass())) return false;
        Map<Attribute, AttributeModifier> templates = eff.bons$refreshTemplates();
        Map<Attribute, AttributeInstance> instances = attr.bons$refreshInstances();
        AttributeSupplier supplier = attr.bons$refreshSupplier();
        if (templates == null || instances == null || supplier == null) return false;

        // The effect's base name, fetched once on the first comparison.
        String baseName = null;
        for (Map.Entry<Attribute, AttributeModifier> e : templates.entrySet()) {
            Attribute attribute = e.getKey();
            AttributeModifier template = e.getValue();
            if (template == null) return false;
            AttributeInstance instance = instances.get(attribute);
            if (instance == null) {
                // A null attribute goes to the vanilla path. A missing instance is passed over
                // only when the supplier answers false for the attribute.
                if (attribute == null || supplier.m_22258_(attribute)) return false;
                continue; // the entity's type has no such attribute, so there is nothing to apply
            }
            AttributeModifier live = instance.m_22111_(template.m_22209_());
            if (live == null || live.m_22217_() != template.m_22217_()) return false;
            // Compared bit for bit against the effect's own amplifier-scaled value, so -0.0 and
            // 0.0 count as different.
            if (Double.doubleToRawLongBits(live.m_22218_())
                    != Double.doubleToRawLongBits(effect.m_7048_(amplifier, template))) return false;
            // Null doubles as "not yet fetched", so an effect whose name is null is asked again
            // for each template. nameIs accepts a null base name.
            if (baseName == null) baseName = effect.m_19481_();
            if (!nameIs(live.m_22214_(), baseName, amplifier)) return false;
            // The held modifier must be stored permanent; anything else would change on re-apply.
            if (!AttributeReapply.isPermanent(instance, live)) return false;
        }
        // An empty template map also reaches here, since there is nothing to re-apply.
        return true;
    }

    /** One more effect refresh left untouched - the first logs the one "when it applies" line. */
    public static void count() {
        kept++;
        if (!announced) {
            announced = true;
            LOGGER.info("Bons and Furious: vanilla_effect_refresh_modifier_keep applies (refreshing an effect"
                    + " at an unchanged amplifier keeps its attribute modifiers)");
        }
    }

    /**
     * Whether {@code name} is {@code baseName}, a space and the decimal {@code amplifier}, compared in
     * place; a null {@code baseName} stands for the name {@code "null " + amplifier}.
     */
    static boolean nameIs(String name, String baseName, int amplifier) {
        if (name == null) return false;
        // Matches what concatenating a null base with " " and the amplifier yields.
        if (baseName == null) return Objects.equals(name, "null " + amplifier);
        int prefix = baseName.length();
        // The length test makes sure at least one character follows the space; intAt then checks
        // the rest exactly. With base "abc" and amplifier 12, "abc 12" matches while "abc 120" and
        // "abc 1" do not.
        return name.startsWith(baseName) && name.length() > prefix + 1
                && name.charAt(prefix) == ' ' && intAt(name, prefix + 1, amplifier);
    }

    /** True when {@code name}, starting at {@code from}, holds {@code value} in full - no parse, no alloc. */
    static boolean intAt(String name, int from, int value) {
        // The value is widened to long so that negating Integer.MIN_VALUE cannot overflow. For
        // -2147483648, v becomes 2147483648: that is 10 digits, so 11 characters are expected.
        long v = value;
        boolean neg = v < 0;
        if (neg) v = -v;
        int digits = 1;
        // 0 gives 1 digit and 305 gives 3.
        for (long m = v; m >= 10; m /= 10) digits++;
        // The exact length check rejects trailing characters, and because the digit count is fixed
        // it also rejects leading zeros.
        if (name.length() - from != digits + (neg ? 1 : 0)) return false;
        int i = from;
        if (neg && name.charAt(i++) != '-') return false;
        long div = 1;
        // div starts at 10^(digits-1). For 305 it is 100, so the digits read are 3, 0 and 5.
        for (int d = 1; d < digits; d++) div *= 10;
        for (; div > 0; div /= 10) {
            int digit = (int) ((v / div) % 10);
            if (name.charAt(i++) != (char) ('0' + digit)) return false;
        }
        return true;
    }
}
