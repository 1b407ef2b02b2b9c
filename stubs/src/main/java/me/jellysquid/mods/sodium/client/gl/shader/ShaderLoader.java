// Stand-in for Embeddium's me.jellysquid.mods.sodium.client.gl.shader.ShaderLoader, written from this mod's calls.
package me.jellysquid.mods.sodium.client.gl.shader;

public class ShaderLoader {
}
