// Stand-in for Minecraft's net.minecraft.world.level.biome.Climate, written from this mod's calls.
package net.minecraft.world.level.biome;

public class Climate {

    /** The climate search tree. */
    public static class RTree<T> {

        /** A node covers a box of the parameter space: one [min, max] range per parameter. */
        abstract static class Node<T> {
            final long[] min;
            final long[] max;

            Node(long[] min, long[] max) {
                this.min = min;
                this.max = max;
            }

            /** The nearest leaf below this node, or {@code best} when none is nearer. */
            abstract Leaf<T> m_183370_(long[] target, Leaf<T> best, DistanceMetric<T> metric);

            /** Sum of the squared distances from the target to each range of the node. */
            public long m_186959_(long[] target) {
                long sum = 0;
                for (int i = 0; i < target.length; i++) {
                    long d = target[i] < min[i] ? min[i] - target[i] : target[i] > max[i] ? target[i] - max[i] : 0;
                    sum += d * d;
                }
                return sum;
            }
        }

        /**
         * Holds no value here, while Minecraft's leaf carries the entry it stands for, which a
         * search returns.
         */
        static final class Leaf<T> extends Node<T> {
            Leaf(long[] min, long[] max) {
                super(min, max);
            }

            @Override
            Leaf<T> m_183370_(long[] target, Leaf<T> best, DistanceMetric<T> metric) {
                return this;
            }
        }

        static final class SubTree<T> extends Node<T> {
            final Node<T>[] f_186965_;

            SubTree(long[] min, long[] max, Node<T>[] children) {
                super(min, max);
                this.f_186965_ = children;
            }

            /** Asks the metric for each child's distance and searches the children nearer than the best so far. */
            @Override
            Leaf<T> m_183370_(long[] target, Leaf<T> best, DistanceMetric<T> metric) {
                long bestDistance = best == null ? Long.MAX_VALUE : metric.m_186809_(best, target);
                Leaf<T> found = best;
                for (Node<T> child : f_186965_) {
                    long childDistance = metric.m_186809_(child, target);
                    if (bestDistance > childDistance) {
                        Leaf<T> candidate = child.m_183370_(target, found, metric);
                        long candidateDistance = child == candidate ? childDistance : metric.m_186809_(candidate, target);
                        if (bestDistance > candidateDistance) {
                            bestDistance = candidateDistance;
                            found = candidate;
                        }
                    }
                }
                return found;
            }
        }
    }

    interface DistanceMetric<T> {
        long m_186809_(RTree.Node<T> node, long[] target);
    }

    /**
     * Empty here, while Minecraft's point holds the climate ranges and the offset that a leaf is
     * built from.
     */
    public static class ParameterPoint {
    }

    public static class ParameterList<T> {
        private final java.util.List<com.mojang.datafixers.util.Pair<ParameterPoint, T>> values;

        public ParameterList(java.util.List<com.mojang.datafixers.util.Pair<ParameterPoint, T>> values) {
            this.values = values;
        }

        /** values */
        public java.util.List<com.mojang.datafixers.util.Pair<ParameterPoint, T>> m_186850_() {
            return values;
        }
    }

    /**
     * Empty here, while Minecraft's sampler holds the density functions and the spawn target that
     * it samples climate from.
     */
    public static class Sampler {
    }
}
