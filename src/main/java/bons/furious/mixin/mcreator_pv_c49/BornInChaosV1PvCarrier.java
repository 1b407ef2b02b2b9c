package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Carrier mixin without members; it only names the generated procedure
 * classes it targets.
 */
@Mixin(targets = {
        "net.mcreator.borninchaosv.procedures.BirchBranchesPriUdariePoSushchnostiInstrumientomProcedure",
        "net.mcreator.borninchaosv.procedures.CreepyCookiesWithMilkPriZaviershieniiIspolzovaniiaProcedure",
        "net.mcreator.borninchaosv.procedures.CreepyGiftPriShchielchkiePKMProcedure",
        "net.mcreator.borninchaosv.procedures.EvilometerKazhdyiTikVInvientarieProcedure",
        "net.mcreator.borninchaosv.procedures.EvilometerPriShchielchkiePKMProcedure",
        "net.mcreator.borninchaosv.procedures.EvilometerZnachieniieSvoistva2Procedure",
        "net.mcreator.borninchaosv.procedures.EvilometerZnachieniieSvoistva3Procedure",
        "net.mcreator.borninchaosv.procedures.EvilometerZnachieniieSvoistva4Procedure",
        "net.mcreator.borninchaosv.procedures.EvilometerZnachieniieSvoistvaProcedure",
        "net.mcreator.borninchaosv.procedures.KillingVillagersProcedure",
        "net.mcreator.borninchaosv.procedures.KillinganimalsProcedure",
        "net.mcreator.borninchaosv.procedures.PositiveFertilizerProcedure",
        "net.mcreator.borninchaosv.procedures.PositiveTamingProcedure",
        "net.mcreator.borninchaosv.procedures.SpiritualGingerbreadPriZaviershieniiIspolzovaniiaProcedure"
}, remap = false)
public abstract class BornInChaosV1PvCarrier {
}
