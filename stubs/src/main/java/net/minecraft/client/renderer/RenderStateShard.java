// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard, written from this mod's calls.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    /** name */
    protected final String f_110133_;

    /** The setup and clear actions change render state, which is not modelled here. */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        this.f_110133_ = name;
    }

    @Override
    public String toString() {
        return f_110133_;
    }
}
