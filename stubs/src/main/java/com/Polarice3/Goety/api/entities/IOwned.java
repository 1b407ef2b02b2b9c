// Stand-in for Goety's com.Polarice3.Goety.api.entities.IOwned, written from this mod's calls.
package com.Polarice3.Goety.api.entities;

public interface IOwned {
}
