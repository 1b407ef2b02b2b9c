// Stand-in for ithaka-digraph's de.odysseus.ithaka.digraph.util.fas.FeedbackArcSetPolicy, written from this mod's calls.
package de.odysseus.ithaka.digraph.util.fas;

public enum FeedbackArcSetPolicy {
    MIN_WEIGHT
}
