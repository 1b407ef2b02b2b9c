// Stand-in for Ars Elemental's alexthw.ars_elemental.ConfigHandler, written from this mod's calls.
package alexthw.ars_elemental;

import net.minecraftforge.common.ForgeConfigSpec;

public class ConfigHandler {
    public static final Common COMMON = new Common();

    public static class Common {
        /** Whether Glyph Empowering is on. */
        public final ForgeConfigSpec.BooleanValue EnableGlyphEmpowering = new ForgeConfigSpec.BooleanValue(true);
    }
}
