// Stand-in for Minecraft's net.minecraft.client.renderer.RenderStateShard, written from this mod's calls.
package net.minecraft.client.renderer;

public abstract class RenderStateShard {
    /** name */
    protected final String f_110133_;

    /** The setup and clear actions change render state, which is not modelled here. */
    public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
        // setupState and clearState are dropped, so no shard here can change render state, unlike
        // Minecraft, which keeps them and runs them around drawing.
        this.f_110133_ = name;
    }

    @Override
    public String toString() {
        return f_110133_;
    }

    /** ADDITIVE_TRANSPARENCY */
    protected static final TransparencyStateShard f_110135_ = new TransparencyStateShard("additive_transparency", () -> {
    }, () -> {
    });

    /** LIGHTNING_TRANSPARENCY */
    protected static final TransparencyStateShard f_110136_ = new TransparencyStateShard("lightning_transparency", () -> {
    }, () -> {
    });

    /** GLINT_TRANSPARENCY */
    protected static final TransparencyStateShard f_110137_ = new TransparencyStateShard("glint_transparency", () -> {
    }, () -> {
    });

    /** NO_COLOR_LOGIC */
    protected static final ColorLogicStateShard f_285585_ = new ColorLogicStateShard("no_color_logic", () -> {
    }, () -> {
    });

    public static class TransparencyStateShard extends RenderStateShard {
        public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class ColorLogicStateShard extends RenderStateShard {
        public ColorLogicStateShard(String name, Runnable setupState, Runnable clearState) {
            super(name, setupState, clearState);
        }
    }

    public static class WriteMaskStateShard extends RenderStateShard {
        /** writeDepth */
        private final boolean f_110357_;

        public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
            super("write_mask_state", () -> {
            }, () -> {
            });
            // writeColor is dropped here; Minecraft keeps both flags.
            this.f_110357_ = writeDepth;
        }
    }
}
