// Stand-in for Patchouli's vazkii.patchouli.common.util.ItemStackUtil, written from this mod's calls.
package vazkii.patchouli.common.util;

public class ItemStackUtil {
}
