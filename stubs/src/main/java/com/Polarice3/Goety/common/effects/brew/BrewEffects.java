// Stand-in for Goety's com.Polarice3.Goety.common.effects.brew.BrewEffects, written from this mod's calls.
package com.Polarice3.Goety.common.effects.brew;

public class BrewEffects {
}
