// Stand-in for Summonity's com.fevzi.summonity.entity.SummonedMinion, written from this mod's calls.
package com.fevzi.summonity.entity;

public interface SummonedMinion {
}
