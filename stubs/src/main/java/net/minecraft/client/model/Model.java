// Stand-in for Minecraft's net.minecraft.client.model.Model, written from this mod's calls.
package net.minecraft.client.model;

public abstract class Model {
}
