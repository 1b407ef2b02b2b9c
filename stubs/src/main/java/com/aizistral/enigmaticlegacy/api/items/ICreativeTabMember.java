// Stand-in for Enigmatic Legacy's com.aizistral.enigmaticlegacy.api.items.ICreativeTabMember, written from this mod's calls.
package com.aizistral.enigmaticlegacy.api.items;

public interface ICreativeTabMember {
}
