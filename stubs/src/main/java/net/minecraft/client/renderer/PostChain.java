// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain, written from this mod's calls.
package net.minecraft.client.renderer;

public class PostChain {
    private String name;

    /** getName: the location of the chain's JSON. */
    public String m_110022_() {
        // Always null here; Minecraft's chain keeps its location.
        return name;
    }
}
