// Stand-in for AW-CAPI's com.nyfaria.awcapi.entity.ClimberComponent, written from this mod's calls.
package com.nyfaria.awcapi.entity;

public class ClimberComponent {
}
