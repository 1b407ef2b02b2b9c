// Stand-in for Mojang's com.mojang.blaze3d.vertex.BufferUploader, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
    /** drawWithShader: drawing is engine work, nothing here. */
    public static void m_231202_(BufferBuilder.RenderedBuffer buffer) {
    }
}
