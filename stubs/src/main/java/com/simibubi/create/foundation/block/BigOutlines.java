// Stand-in for Create's com.simibubi.create.foundation.block.BigOutlines, written from this mod's calls.
package com.simibubi.create.foundation.block;

public class BigOutlines {
}
