// Stand-in for Pehkui's virtuoel.pehkui.api.ScaleModifiers, written from this mod's calls.
package virtuoel.pehkui.api;

public class ScaleModifiers {
}
