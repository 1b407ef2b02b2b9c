// Stand-in for Integrated API's com.craisinlord.integrated_api.world.terrainadaptation.beardifier.EnhancedBeardifierData, written from this mod's calls.
package com.craisinlord.integrated_api.world.terrainadaptation.beardifier;

import it.unimi.dsi.fastutil.objects.ObjectListIterator;

/** What Integrated API adds to the Beardifier: its own lists of pieces and junctions, walked by iterator. */
public interface EnhancedBeardifierData {
    ObjectListIterator<EnhancedBeardifierRigid> getEnhancedRigidIterator();

    void setEnhancedRigidIterator(ObjectListIterator<EnhancedBeardifierRigid> iterator);

    ObjectListIterator<EnhancedJigsawJunction> getEnhancedJunctionIterator();

    void setEnhancedJunctionIterator(ObjectListIterator<EnhancedJigsawJunction> iterator);
}
