// Stand-in for Minecraft's net.minecraft.client.gui.GuiGraphics, written from this mod's calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** blit(texture, x, y, u, v, width, height, textureWidth, textureHeight): drawing is engine work, nothing here. */
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height,
                          int textureWidth, int textureHeight) {
    }
}
