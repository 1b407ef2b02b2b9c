// Stand-in for Minecraft's net.minecraft.world.entity.EquipmentSlot, written from this mod's calls.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}
