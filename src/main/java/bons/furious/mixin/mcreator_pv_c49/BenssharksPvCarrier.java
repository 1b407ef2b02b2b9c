package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Carrier mixin without members; it only names the generated procedure
 * classes it targets.
 */
@Mixin(targets = {
        "net.mcreator.sharks.procedures.ConditionShowCharge1Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge2Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge3Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge4Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge5Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge6Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge7Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge8Procedure",
        "net.mcreator.sharks.procedures.ConditionShowCharge9Procedure",
        "net.mcreator.sharks.procedures.ConditionShowOverchargeProcedure",
        "net.mcreator.sharks.procedures.ReturnOverchargeTextProcedure",
        "net.mcreator.sharks.procedures.ThresherRiptideAbilityProcedure",
        "net.mcreator.sharks.procedures.ThresherSharkRightClickedOnEntityProcedure"
}, remap = false)
public abstract class BenssharksPvCarrier {
}
