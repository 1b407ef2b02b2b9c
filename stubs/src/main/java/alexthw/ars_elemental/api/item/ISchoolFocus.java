// Stand-in for Ars Elemental's alexthw.ars_elemental.api.item.ISchoolFocus, written from this mod's calls.
package alexthw.ars_elemental.api.item;

import com.hollingsworth.arsnouveau.api.spell.SpellSchool;

import net.minecraft.world.entity.player.Player;

public interface ISchoolFocus {
    /** The school of the focus the player carries, null without one (the stand-in's players carry no curios). */
    static SpellSchool hasFocus(Player player) {
        // Always null in this stub, unlike Ars Elemental, which returns the school of a focus the
        // player wears.
        return null;
    }
}
