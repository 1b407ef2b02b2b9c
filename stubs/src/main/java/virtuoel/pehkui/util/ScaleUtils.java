// Stand-in for Pehkui's virtuoel.pehkui.util.ScaleUtils, written from this mod's calls.
package virtuoel.pehkui.util;

public class ScaleUtils {
}
