// Stand-in for Mojang's com.mojang.blaze3d.vertex.VertexSorting, written from this mod's calls.
package com.mojang.blaze3d.vertex;

public interface VertexSorting {
}
