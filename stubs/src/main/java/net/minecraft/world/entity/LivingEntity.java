// Stand-in for Minecraft's net.minecraft.world.entity.LivingEntity, written from this mod's calls.
package net.minecraft.world.entity;

import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.damagesource.DamageSource;

public abstract class LivingEntity extends Entity {

    /** activeEffects */
    private final Map<MobEffect, MobEffectInstance> f_20945_ = new HashMap<>();

    /** getActiveEffects */
    public Collection<MobEffectInstance> m_21220_() {
        return f_20945_.values();
    }

    /** addEffect */
    public boolean m_7292_(MobEffectInstance instance) {
        // Always overwrites and returns true; the game merges into an existing instance of the
        // effect and can return false.
        f_20945_.put(instance.m_19544_(), instance);
        return true;
    }

    /** removeEffect */
    public boolean m_21195_(MobEffect effect) {
        return f_20945_.remove(effect) != null;
    }

    private static EquipmentSlot slot(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    /** getItemInHand: the stack in the hand's equipment slot */
    public ItemStack m_21120_(InteractionHand hand) {
        return equipment.getOrDefault(slot(hand), ItemStack.f_41583_);
    }

    /** setItemInHand */
    public void m_21008_(InteractionHand hand, ItemStack stack) {
        equipment.put(slot(hand), stack);
    }

    /** getMainHandItem */
    public ItemStack m_21205_() {
        return m_21120_(InteractionHand.MAIN_HAND);
    }

    /** getOffhandItem */
    public ItemStack m_21206_() {
        return m_21120_(InteractionHand.OFF_HAND);
    }

    /** hurtTime */
    public int f_20916_;

    private ItemStack useItem = new ItemStack();

    /** getLastDamageSource: the stand-in takes no damage. */
    public DamageSource m_21225_() {
        return null;
    }

    /** isUsingItem: the stand-in uses no items. */
    public boolean m_6117_() {
        return false;
    }

    /** getUseItem */
    public ItemStack m_21211_() {
        return useItem;
    }

    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    /** getItemBySlot: an empty stack where nothing is worn. */
    public ItemStack m_6844_(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, new ItemStack());
    }

    /** setItemSlot */
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /** hasEffect */
    public boolean m_21023_(net.minecraft.world.effect.MobEffect effect) {
        return f_20945_.containsKey(effect);
    }

    /** getMobType */
    public MobType m_6336_() {
        return MobType.f_21640_;
    }

    /** removeEffectNoUpdate */
    public MobEffectInstance m_6234_(MobEffect effect) {
        return f_20945_.remove(effect);
    }

    /** isSleeping: the stand-in's entities do not sleep. */
    public boolean m_5803_() {
        return false;
    }

    /** health */
    private float health = 20.0F;

    /** setHealth */
    public void m_21153_(float health) {
        // Stored as given; the game clamps it to between 0 and the max health.
        this.health = health;
    }

    /** getMaxHealth: the stand-in's attributes are at their default. */
    public float m_21233_() {
        return 20.0F;
    }

    /** isAutoSpinAttack */
    public boolean m_21209_() {
        // Always false, since nothing raises the tick count here.
        return autoSpinAttackTicks > 0;
    }

    private int autoSpinAttackTicks;

    /** getEffect: the active instance of the effect, or null. */
    public MobEffectInstance m_21124_(MobEffect effect) {
        return f_20945_.get(effect);
    }

    /** getAttribute: the stand-in's entities carry no attribute map, so none. */
    public net.minecraft.world.entity.ai.attributes.AttributeInstance m_21051_(net.minecraft.world.entity.ai.attributes.Attribute attribute) {
        return null;
    }
}
