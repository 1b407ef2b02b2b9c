// Stand-in for Formations' com.supermartijn642.formations.structure.SimpleStructure, written from this mod's calls.
package com.supermartijn642.formations.structure;

public class SimpleStructure {
}
