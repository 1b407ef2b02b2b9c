// Stand-in for Minecraft's net.minecraft.world.level.block.entity.SignText, written from this mod's calls.
package net.minecraft.world.level.block.entity;

public class SignText {
}
