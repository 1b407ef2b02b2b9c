// Stand-in for Formations' com.supermartijn642.formations.structure.FormationsSinglePoolElement, written from this mod's calls.
package com.supermartijn642.formations.structure;

import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

public class FormationsSinglePoolElement extends SinglePoolElement {
}
