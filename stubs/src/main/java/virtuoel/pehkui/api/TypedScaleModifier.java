// Stand-in for Pehkui's virtuoel.pehkui.api.TypedScaleModifier, written from this mod's calls.
package virtuoel.pehkui.api;

public class TypedScaleModifier {
}
