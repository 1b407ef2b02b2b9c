// Stand-in for More Relics' com.blorb.morerelics.helper.DelayedTaskManager, written from this mod's calls.
package com.blorb.morerelics.helper;

import java.util.ArrayList;
import java.util.List;

public class DelayedTaskManager {
    /** The tasks waiting for a later server tick. */
    public static List<Object> tasks = new ArrayList<>();
}
