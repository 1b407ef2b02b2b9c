// Stand-in for Formations' com.supermartijn642.formations.structure.StructurePlacement, written from this mod's calls.
package com.supermartijn642.formations.structure;

public class StructurePlacement {
}
