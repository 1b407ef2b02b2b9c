// Stand-in for Colorwheel's dev.djefrey.colorwheel.engine.ClrwlRenderingPhase, written from this mod's calls.
package dev.djefrey.colorwheel.engine;

public class ClrwlRenderingPhase {
    private int value;

    public int getValue() {
        return value;
    }
}
