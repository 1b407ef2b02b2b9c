/*
 * Applies one abstract mixin with no members to each of the listed procedure classes, so none of
 * them gains fields, methods or injections from it.
 */
package bons.furious.mixin.mcreator_pv_c49;

import org.spongepowered.asm.mixin.Mixin;

/**
 * The targets are named by string, so this class compiles without those classes on its classpath.
 * With remap = false, the names are used exactly as written and are not translated through
 * mappings.
 */
@Mixin(targets = {
        "net.mcreator.luminousbeasts.procedures.CoalDropProcedure",
        "net.mcreator.luminousbeasts.procedures.CowlDropProcedure",
        "net.mcreator.luminousbeasts.procedures.FeatherDropProcedure",
        "net.mcreator.luminousbeasts.procedures.GatorToothDropProcedure",
        "net.mcreator.luminousbeasts.procedures.PouchDropProcedure",
        "net.mcreator.luminousbeasts.procedures.PumpkinHelmetDropProcedure",
        "net.mcreator.luminousbeasts.procedures.RattleDropProcedure",
        "net.mcreator.luminousbeasts.procedures.RootDropProcedure",
        "net.mcreator.luminousbeasts.procedures.ShelldropProcedure",
        "net.mcreator.luminousbeasts.procedures.ViperToothDropProcedure",
        "net.mcreator.luminousbeasts.procedures.WrapsdropProcedure",
        "net.mcreator.luminousbeasts.procedures.YetiHornDropProcedure"
}, remap = false)
// Empty mixin: it only makes these procedure classes mixin targets and carries no logic of its own.
public abstract class LuminousBeastsPvCarrier {
}
