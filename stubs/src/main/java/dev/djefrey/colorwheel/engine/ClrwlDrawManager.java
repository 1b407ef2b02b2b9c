// Stand-in for Colorwheel's dev.djefrey.colorwheel.engine.ClrwlDrawManager, written from this mod's calls.
package dev.djefrey.colorwheel.engine;

public class ClrwlDrawManager {
}
