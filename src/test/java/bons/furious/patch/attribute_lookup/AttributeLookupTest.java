/*
 * Covers three attribute helpers. EffectRefreshKeep decides whether re-applying a mob effect at
 * the same amplifier would leave the map's modifiers as they are, and ProjectileReapply decides
 * the same for a weapon's modifier multimap. AttributeLookup.shadow compares a fast lookup with
 * the original one and counts differences. Attributes and Effect implement the accessor interfaces
 * by reading private fields through reflection, which lets the helpers see the map's instances,
 * its supplier and the effect's modifier templates. The map supports only SPEED, so LUCK templates
 * and modifiers never have an instance to check.
 */
package bons.furious.patch.attribute_lookup;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import bons.furious.mixin.attribute_lookup.AttributeMapReapplyAccessor;
import bons.furious.mixin.attribute_lookup.AttributeMapRefreshAccessor;
import bons.furious.mixin.attribute_lookup.MobEffectTemplatesAccessor;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;

import java.util.Map;
import java.util.UUID;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;

import org.junit.jupiter.api.Test;

class AttributeLookupTest {
    static final Attribute SPEED = new Attribute("speed"), LUCK = new Attribute("luck");
    static final String ID = "91aeaa56-376b-4498-935b-2f7f68070635";
    static final AttributeModifier.Operation ADD = AttributeModifier.Operation.ADDITION;

    /**
     * Reads a private field of owner from the given object; any reflection failure becomes an
     * AssertionError, so the test fails at once.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Class<?> owner, Object of, String name) {
        try {
            var f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(of);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The map as the two accessor mixins leave it. */
    static class Attributes extends AttributeMap implements AttributeMapRefreshAccessor, AttributeMapReapplyAccessor {
        /**
         * Only SPEED gets an instance; LUCK is left out, so lookups of it find nothing.
         */
        Attributes() {
            super(new AttributeSupplier(Map.of(SPEED, new AttributeInstance(SPEED))));
        }

        public Map<Attribute, AttributeInstance> bons$refreshInstances() {
            return field(AttributeMap.class, this, "f_22139_");
        }

        public AttributeSupplier bons$refreshSupplier() {
            return field(AttributeMap.class, this, "f_22141_");
        }

        /**
         * Both accessor interfaces read the same two fields, so the reapply pair delegates to the
         * refresh pair.
         */
        public Map<Attribute, AttributeInstance> bons$reapplyInstances() {
            return bons$refreshInstances();
        }

        public AttributeSupplier bons$reapplySupplier() {
            return bons$refreshSupplier();
        }
    }

    static class Effect extends MobEffect implements MobEffectTemplatesAccessor {
        Effect() {
            super("effect.swift");
            // The SPEED template uses the fixed ID so the modifier it adds can be matched later;
            // LUCK gets a random id and has no instance in Attributes.
            m_19472_(SPEED, ID, 0.2, ADD).m_19472_(LUCK, UUID.randomUUID().toString(), 1.0, ADD);
        }

        public Map<Attribute, AttributeModifier> bons$refreshTemplates() {
            return field(MobEffect.class, this, "f_19446_");
        }
    }

    /**
     * Overrides m_6385_ with an empty body; the test expects EffectRefreshKeep to answer false for
     * any effect with such an override.
     */
    static class OwnModifiers extends Effect {
        @Override
        public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        }
    }

    @Test
    void aRefreshAtTheSameAmplifierKeepsTheModifiers() {
        Attributes map = new Attributes();
        Effect effect = new Effect();
        // Applying at amplifier 1 puts the modifier on SPEED that unchanged then compares against.
        effect.m_6385_(null, map, 1);
        assertTrue(EffectRefreshKeep.unchanged(effect, map, 1), "the luck template has no instance on this type");
        assertFalse(EffectRefreshKeep.unchanged(effect, map, 2), "another amplifier scales another amount");
        assertFalse(EffectRefreshKeep.unchanged(new OwnModifiers(), map, 1), "effects with their own modifier methods");
        assertFalse(EffectRefreshKeep.unchanged(new Effect(), new Attributes(), 1), "nothing held yet");
    }

    @Test
    void modifierNamesAreMatchedInPlace() {
        // nameIs accepts a prefix, one space, then the decimal amplifier ending the string, so
        // "abc 120" and "abc 1" fail for 12, as does "abc12" with no space.
        assertTrue(EffectRefreshKeep.nameIs("abc 12", "abc", 12));
        assertFalse(EffectRefreshKeep.nameIs("abc 120", "abc", 12));
        assertFalse(EffectRefreshKeep.nameIs("abc 1", "abc", 12));
        assertFalse(EffectRefreshKeep.nameIs("abc12", "abc", 12));
        // A null prefix is matched as the text null.
        assertTrue(EffectRefreshKeep.nameIs("null 3", null, 3));
        // intAt parses from the given index to the end; Integer.MIN_VALUE must parse without
        // overflow, while a leading zero, as in 05, is rejected.
        assertTrue(EffectRefreshKeep.intAt("x-2147483648", 1, Integer.MIN_VALUE));
        assertFalse(EffectRefreshKeep.intAt("x05", 1, 5));
    }

    @Test
    void weaponModifiersAreSkippedOnlyWhenHeldTransientAndUnchanged() {
        Attributes map = new Attributes();
        AttributeModifier weapon = new AttributeModifier(UUID.fromString(ID), "weapon", 3.0, ADD);
        Multimap<Attribute, AttributeModifier> modifiers = ArrayListMultimap.create();
        modifiers.put(SPEED, weapon);
        modifiers.put(LUCK, new AttributeModifier(UUID.randomUUID(), "luck", 1.0, ADD));
        // SPEED holds nothing yet, so applying these modifiers would change the map.
        assertFalse(ProjectileReapply.unchanged(map, modifiers), "not held yet");

        // Held through m_22118_, which the test contrasts with the permanent m_22125_ below; an
        // equal copy with the same id, name and amount reads as unchanged.
        map.m_22146_(SPEED).m_22118_(new AttributeModifier(UUID.fromString(ID), "weapon", 3.0, ADD));
        assertTrue(ProjectileReapply.unchanged(map, modifiers));

        // A second SPEED entry with the same id makes the answer false.
        modifiers.put(SPEED, new AttributeModifier(UUID.fromString(ID), "weapon", 3.0, ADD));
        assertFalse(ProjectileReapply.unchanged(map, modifiers), "a repeated id");
        Attributes permanent = new Attributes();
        permanent.m_22146_(SPEED).m_22125_(weapon);
        // Drops the original weapon entry so the repeated id no longer decides the result; the
        // false answer below then comes from the permanent hold.
        modifiers.remove(SPEED, weapon);
        assertFalse(ProjectileReapply.unchanged(permanent, modifiers), "held permanent");
    }

    @Test
    void theShadowCheckAnswersWithTheOriginal() {
        AttributeInstance fast = new AttributeInstance(SPEED), original = new AttributeInstance(SPEED);
        long mismatches = AttributeLookup.SHADOW_MISMATCHES.get();
        // shadow returns the original either way; only a different instance counts as a mismatch,
        // so the two calls add exactly one.
        assertSame(original, AttributeLookup.shadow(SPEED, fast, original));
        assertSame(original, AttributeLookup.shadow(SPEED, original, original));
        assertEquals(mismatches + 1, AttributeLookup.SHADOW_MISMATCHES.get());
    }
}
