// Stand-in for Flywheel's dev.engine_room.flywheel.impl.task.ThreadGroupNotifier, written from this mod's calls.
package dev.engine_room.flywheel.impl.task;

public class ThreadGroupNotifier {
}
