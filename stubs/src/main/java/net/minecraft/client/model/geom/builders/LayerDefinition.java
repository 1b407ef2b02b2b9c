// Stand-in for Minecraft's net.minecraft.client.model.geom.builders.LayerDefinition, written from this mod's calls.
package net.minecraft.client.model.geom.builders;

public class LayerDefinition {
}
