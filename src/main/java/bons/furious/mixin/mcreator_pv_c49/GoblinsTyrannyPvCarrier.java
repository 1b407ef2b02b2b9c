package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Carrier mixin without members; it only names the generated procedure
 * classes it targets.
 */
@Mixin(targets = {
        "goblinstyranny.procedures.ChargingBoostProcedure",
        "goblinstyranny.procedures.Cooldown0Procedure",
        "goblinstyranny.procedures.Cooldown10Procedure",
        "goblinstyranny.procedures.Cooldown1Procedure",
        "goblinstyranny.procedures.Cooldown2Procedure",
        "goblinstyranny.procedures.Cooldown3Procedure",
        "goblinstyranny.procedures.Cooldown4Procedure",
        "goblinstyranny.procedures.Cooldown5Procedure",
        "goblinstyranny.procedures.Cooldown6Procedure",
        "goblinstyranny.procedures.Cooldown7Procedure",
        "goblinstyranny.procedures.Cooldown8Procedure",
        "goblinstyranny.procedures.Cooldown9Procedure",
        "goblinstyranny.procedures.JumpBoostOnKeyPressedProcedure",
        "goblinstyranny.procedures.JumpBoostOnKeyReleasedProcedure"
}, remap = false)
public abstract class GoblinsTyrannyPvCarrier {
}
