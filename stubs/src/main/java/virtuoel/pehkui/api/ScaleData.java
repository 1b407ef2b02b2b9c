// Stand-in for Pehkui's virtuoel.pehkui.api.ScaleData, written from this mod's calls.
package virtuoel.pehkui.api;

public class ScaleData {
    private final ScaleType scaleType;

    public ScaleData(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    /** Moves the scale a tick towards its target: scale easing is not modelled here. */
    public void tick() {
    }
}
