// Stand-in for Integrated Villages' com.craisinlord.integrated_villages.world.processors.WorkstationProcessor, written from this mod's calls.
package com.craisinlord.integrated_villages.world.processors;

import java.util.ArrayList;

public class WorkstationProcessor {
    /** The candidate workstation blocks of the placement under way, shared by every placement. */
    public ArrayList<String> outputBlocksString = new ArrayList<>();
}
