/*
 * Applies one abstract mixin with no members to every procedure class in the list, so none of them
 * gains fields, methods or injections from it.
 */
package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The targets are named by string, so this class compiles without those classes on its classpath.
 * With remap = false, each fully qualified name must match the runtime class exactly. The class
 * has no members whose signatures must fit the targets, so adding or removing a target means
 * editing this list and nothing else.
 */
@Mixin(targets = {
        "net.mcreator.realmrpgquests.procedures.AnglerDiesProcedure",
        "net.mcreator.realmrpgquests.procedures.AnglerInteractProcedure",
        "net.mcreator.realmrpgquests.procedures.AnglerTalkFinishProcedure",
        "net.mcreator.realmrpgquests.procedures.AnglerTalkStartQuestProcedure",
        "net.mcreator.realmrpgquests.procedures.CookDiesProcedure",
        "net.mcreator.realmrpgquests.procedures.CookInteractProcedure",
        "net.mcreator.realmrpgquests.procedures.CookTalkFinishProcedure",
        "net.mcreator.realmrpgquests.procedures.CookTalkStartProcedure",
        "net.mcreator.realmrpgquests.procedures.CountInvItemsProcedure",
        "net.mcreator.realmrpgquests.procedures.CountItemsTimerProcedure",
        "net.mcreator.realmrpgquests.procedures.CurrentQuestDisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.MarkerDisplayBottom1Procedure",
        "net.mcreator.realmrpgquests.procedures.MarkerDisplayBottom2Procedure",
        "net.mcreator.realmrpgquests.procedures.MarkerDisplayBottom3Procedure",
        "net.mcreator.realmrpgquests.procedures.MarkerDisplayDoneProcedure",
        "net.mcreator.realmrpgquests.procedures.MarkerDisplayTop1Procedure",
        "net.mcreator.realmrpgquests.procedures.MarkerDisplayTop2Procedure",
        "net.mcreator.realmrpgquests.procedures.MarkerDisplayTop3Procedure",
        "net.mcreator.realmrpgquests.procedures.MonsterHunterDiesProcedure",
        "net.mcreator.realmrpgquests.procedures.MonsterHunterInteractProcedure",
        "net.mcreator.realmrpgquests.procedures.MonsterHunterTalkFinishProcedure",
        "net.mcreator.realmrpgquests.procedures.MonsterHunterTalkStartProcedure",
        "net.mcreator.realmrpgquests.procedures.NpcXZDescProcedure",
        "net.mcreator.realmrpgquests.procedures.NpcXZVisibleProcedure",
        "net.mcreator.realmrpgquests.procedures.OblivionUseProcedure",
        "net.mcreator.realmrpgquests.procedures.Page1DisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.Page2DisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.Page3DisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.Page4DisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.Page5DisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.Page6DisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestBookButtonDisplayConditionProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestBookOpenProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreBuildProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreCatchProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreCraftProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreCritProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreDestroyProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreKillProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreTillageProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestScoreTrampleProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestTrackingBottomDisplayConditionProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestTrackingDisplayConditionProcedure",
        "net.mcreator.realmrpgquests.procedures.QuestTrackingHotkeyOnKeyPressedProcedure",
        "net.mcreator.realmrpgquests.procedures.StopTrackingQuestProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskDescProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskNameDisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskNameProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskNameQuestProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskProgressProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskRefuseDescDisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskRefuseDescProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskRefuseDisplayProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskRefuseProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskReturnDescProcedure",
        "net.mcreator.realmrpgquests.procedures.TaskReturnProcedure",
        "net.mcreator.realmrpgquests.procedures.TooLateProcedure",
        "net.mcreator.realmrpgquests.procedures.TotalQuestCountProcedure"
}, remap = false)
// Empty mixin: it only makes these procedure classes mixin targets and carries no logic of its own.
public abstract class RealmrpgQuestsPvCarrier {
}
