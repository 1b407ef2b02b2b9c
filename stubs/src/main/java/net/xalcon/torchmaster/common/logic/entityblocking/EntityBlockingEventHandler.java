// Stand-in for Torchmaster's net.xalcon.torchmaster.common.logic.entityblocking.EntityBlockingEventHandler, written from this mod's calls.
package net.xalcon.torchmaster.common.logic.entityblocking;

public class EntityBlockingEventHandler {
}
