// Stand-in for Extra HNN's net.lmor.extrahnn.client.ExtraDataModelItemStackRenderer, written from this mod's calls.
package net.lmor.extrahnn.client;

public class ExtraDataModelItemStackRenderer {
}
