// Stand-in for Formations' com.supermartijn642.formations.structure.PiecedStructure, written from this mod's calls.
package com.supermartijn642.formations.structure;

public class PiecedStructure {
}
