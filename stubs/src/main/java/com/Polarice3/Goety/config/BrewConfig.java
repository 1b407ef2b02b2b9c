// Stand-in for Goety's com.Polarice3.Goety.config.BrewConfig, written from this mod's calls.
package com.Polarice3.Goety.config;

public class BrewConfig {
}
