// Stand-in for Hostile Neural Networks's dev.shadowsoffire.hostilenetworks.data.DataModel, written from this mod's calls.
package dev.shadowsoffire.hostilenetworks.data;

public class DataModel {
}
