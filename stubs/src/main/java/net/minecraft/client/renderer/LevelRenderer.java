// Stand-in for Minecraft's net.minecraft.client.renderer.LevelRenderer, written from this mod's calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.phys.shapes.VoxelShape;

public class LevelRenderer {
    /** renderShape: walks the shape's edges into line vertices (vertex output is rendering: nothing here). */
    private static void m_109782_(PoseStack poseStack, VertexConsumer consumer, VoxelShape shape, double x, double y, double z,
                                  float red, float green, float blue, float alpha) {
        // Visits the edges but writes no vertices to the consumer, unlike Minecraft.
        shape.m_83224_((x0, y0, z0, x1, y1, z1) -> {
        });
    }
}
