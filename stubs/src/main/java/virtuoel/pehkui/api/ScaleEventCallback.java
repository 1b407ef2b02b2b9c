// Stand-in for Pehkui's virtuoel.pehkui.api.ScaleEventCallback, written from this mod's calls.
package virtuoel.pehkui.api;

public interface ScaleEventCallback {
    void onEvent(ScaleData data);
}
