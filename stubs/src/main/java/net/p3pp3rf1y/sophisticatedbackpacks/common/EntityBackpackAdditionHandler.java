// Stand-in for Sophisticated Backpacks's net.p3pp3rf1y.sophisticatedbackpacks.common.EntityBackpackAdditionHandler, written from this mod's calls.
package net.p3pp3rf1y.sophisticatedbackpacks.common;

public class EntityBackpackAdditionHandler {
}
