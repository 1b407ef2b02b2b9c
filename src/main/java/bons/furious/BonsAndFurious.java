/*
 * Forge builds this class once for the mod id, and its constructor only logs. Nothing here starts,
 * orders or switches the patch groups.
 */
package bons.furious;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The mod's entry: Forge builds the {@code bons_and_furious} container from this class. The patch groups join
 * through their mixin configs (the manifest's {@code MixinConfigs}) and register their own listeners lazily; what
 * is meant to run at start and that nothing else calls is started here.
 */
@Mod(BonsAndFurious.MOD_ID)
public final class BonsAndFurious {
    public static final String MOD_ID = "bons_and_furious";

    /**
     * Guards uses the same logger name, so all of the mod's messages appear under one logger.
     */
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    public BonsAndFurious(FMLJavaModLoadingContext context) {
        LOGGER.info("Bons and Furious: constructed");
    }
}
