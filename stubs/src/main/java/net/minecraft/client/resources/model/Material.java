// Stand-in for Minecraft's net.minecraft.client.resources.model.Material, written from this mod's calls.
package net.minecraft.client.resources.model;

public class Material {
}
