// Stand-in for Copycats+'s com.copycatsplus.copycats.foundation.copycat.MigrationManager, written from this mod's calls.
package com.copycatsplus.copycats.foundation.copycat;

public class MigrationManager {
}
