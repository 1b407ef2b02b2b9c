/*
 * Hooks into the mod event bus to register the den structure type and piece type, both under
 * bons_and_furious:iaf_dragon_den, and then to add the bundled data pack. register sets
 * Dens.structureTypeRegistered and Dens.pieceTypeRegistered, and packs adds the pack only when
 * both are set. Both handlers do nothing when Ice and Fire is absent or Dens.active() is false.
 * Each catches any Throwable and logs a warning, so a failure leaves Ice and Fire's own caves as
 * they are.
 */
package bons.furious.patch.iceandfire_dens_c49;

import java.nio.file.Files;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.PathPackResources;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegisterEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Registers the den structure and piece types and adds the data pack the
 * den set arrives through.
 */
@Mod.EventBusSubscriber(modid = "bons_and_furious", bus = Mod.EventBusSubscriber.Bus.MOD)
public final class DenRegistration {

    /**
     * Path used for both the structure type and the piece type registrations.
     */
    static final String ID = "iaf_dragon_den";
    /**
     * Directory inside the mod's jar, resolved through findResource, that holds the den data pack.
     */
    static final String PACK = "bons_and_furious.iceandfire_dens_c49.pack";
    private static final Logger LOGGER = LogManager.getLogger("Bons and Furious");

    private DenRegistration() {
    }

    @SubscribeEvent
    public static void register(RegisterEvent event) {
        if (!ModList.get().isLoaded("iceandfire")) {
            return;
        }
        // RegisterEvent fires once per registry, so at most one branch acts on each event.
        try {
            if (event.getRegistryKey().equals(Registries.f_256938_)) {
                if (!Dens.active()) {
                    return;
                }
                event.register(Registries.f_256938_,
                        helper -> helper.register(new ResourceLocation("bons_and_furious", ID), DenStructure.TYPE));
                // Read by packs; without it the data pack is withheld.
                Dens.structureTypeRegistered = true;
            } else if (event.getRegistryKey().equals(Registries.f_256786_)) {
                if (!Dens.active()) {
                    return;
                }
                event.register(Registries.f_256786_,
                        helper -> helper.register(new ResourceLocation("bons_and_furious", ID), DenPiece.TYPE));
                Dens.pieceTypeRegistered = true;
            }
        } catch (Throwable e) {
            LOGGER.warn("Bons and Furious: {} could not register its structure ({}); Ice and Fire's dens are left as they are",
                    "iceandfire_structure_dens", e.toString());
        }
    }

    @SubscribeEvent
    public static void packs(AddPackFindersEvent event) {
        if (!ModList.get().isLoaded("iceandfire")) {
            return;
        }
        // Only server data packs carry the dens; client resource pack discovery is ignored.
        if (event.getPackType() != PackType.SERVER_DATA) {
            return;
        }
        try {
            if (!Dens.active()) {
                return;
            }
            // Both types must have registered earlier; otherwise adding the pack is refused and a
            // warning explains why.
            if (!Dens.structureTypeRegistered || !Dens.pieceTypeRegistered) {
                Dens.LOGGER.warn("Bons and Furious: {}: its structure types are not registered; Ice and Fire's dens are left as they are",
                        "iceandfire_structure_dens");
                return;
            }

            var bafFile = ModList.get().getModFileById("bons_and_furious");
            if (bafFile == null) {
                return;
            }

            // A missing path, or one that is not a directory, disables dens with a warning instead
            // of adding an empty pack.
            var packPath = bafFile.getFile().findResource(PACK);
            if (!Files.isDirectory(packPath)) {
                Dens.LOGGER.warn("Bons and Furious: {}: its data pack {} is missing from the jar; no structure dens are placed",
                        "iceandfire_structure_dens", PACK);
                return;
            }

            // Placed at the top, so its files take priority over other data packs.
            var pack = Pack.m_245429_("bons_and_furious:iceandfire_structure_dens",
                    Component.m_237113_("Bons and Furious: Ice and Fire structure dens"),
                    true, id -> new PathPackResources(id, packPath, true),
                    PackType.SERVER_DATA, Pack.Position.TOP, PackSource.f_10528_);
            // A null pack is skipped without a log line, and packAdded stays false.
            if (pack == null) {
                return;
            }

            event.addRepositorySource(sink -> sink.accept(pack));
            // Set only after the repository source is added, so it reports an actual addition.
            Dens.packAdded = true;
            Dens.LOGGER.info("Bons and Furious: {} applies (Ice and Fire's dragon caves generate as whole structures)",
                    "iceandfire_structure_dens");
        } catch (Throwable e) {
            LOGGER.warn("Bons and Furious: {} could not add its data pack ({}); no structure dens are placed",
                    "iceandfire_structure_dens", e.toString());
        }
    }
}
