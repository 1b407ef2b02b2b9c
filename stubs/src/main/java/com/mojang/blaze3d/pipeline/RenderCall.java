// Stand-in for Minecraft's com.mojang.blaze3d.pipeline.RenderCall, written from this mod's calls.
package com.mojang.blaze3d.pipeline;

public interface RenderCall {
    void execute();
}
