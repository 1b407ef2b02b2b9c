// Stand-in for Create's com.simibubi.create.foundation.block.IHaveBigOutline, written from this mod's calls.
package com.simibubi.create.foundation.block;

public interface IHaveBigOutline {
}
