/*
 * Fixed table of the player-variables carrier mixins, keyed by fully qualified mixin class name.
 * Each entry holds the mod id and the internal name of the PlayerVariables class that the mixin
 * handles. The LinkedHashMap keeps the order in which entries are added in the static block.
 */
package bons.furious.patch.mcreator_pv_c49;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The player-variables carrier mixins, with the mod id and the internal name
 * of the {@code PlayerVariables} class each one handles.
 */
public final class PvTargets {

    /** package of the carrier mixins */
    static final String PKG = "bons.furious.mixin.mcreator_pv_c49.";

    /**
     * pv is written in internal form, with slashes for packages and $ before the nested class
     * name.
     */
    public record Target(String mixin, String modId, String pv) {}

    /**
     * The key is always equal to the value's mixin component, because add builds both from the
     * same string.
     */
    public static final Map<String, Target> BY_MIXIN = new LinkedHashMap<>();
    static {
        // Package names differ between entries, some lying outside net/mcreator, so each pv is
        // written out in full rather than built from the mod id.
        add("AnotherflashlightmodportPvCarrier", "anotherflashlightmodport", "net/mcreator/anotherflashlightmodport/network/AnotherflashlightmodportModVariables$PlayerVariables");
        add("BenssharksPvCarrier", "benssharks", "net/mcreator/sharks/network/BenssharksModVariables$PlayerVariables");
        add("BloblingsPvCarrier", "bloblings", "net/mcreator/bloblings/network/BloblingsModVariables$PlayerVariables");
        add("BloblingsGenesisPvCarrier", "bloblings_genesis", "net/mcreator/bloblingsgenesis/network/BloblingsGenesisModVariables$PlayerVariables");
        add("BornInChaosV1PvCarrier", "born_in_chaos_v1", "net/mcreator/borninchaosv/network/BornInChaosV1ModVariables$PlayerVariables");
        add("CallOfYucutanPvCarrier", "call_of_yucutan", "net/mcreator/callofyucutan/network/CallOfYucutanModVariables$PlayerVariables");
        add("CosmosPvCarrier", "cosmos", "net/lointain/cosmos/network/CosmosModVariables$PlayerVariables");
        add("GoblinsTyrannyPvCarrier", "goblins_tyranny", "goblinstyranny/network/GoblinsTyrannyModVariables$PlayerVariables");
        add("LuminousBeastsPvCarrier", "luminous_beasts", "net/mcreator/luminousbeasts/network/LuminousBeastsModVariables$PlayerVariables");
        add("ParticlepresetsPvCarrier", "particlepresets", "net/particleeffects/network/ParticlepresetsModVariables$PlayerVariables");
        add("RealmrpgQuestsPvCarrier", "realmrpg_quests", "net/mcreator/realmrpgquests/network/RealmrpgQuestsModVariables$PlayerVariables");
    }

    private PvTargets() {
    }

    /**
     * Prefixes PKG to the short mixin name; adding the same name again replaces the earlier entry
     * but keeps its place in the iteration order.
     */
    private static void add(String name, String modId, String pv) {
        BY_MIXIN.put(PKG + name, new Target(PKG + name, modId, pv));
    }
}
