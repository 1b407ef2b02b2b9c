// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState, written from this mod's calls.
package net.minecraft.world.level.block.state;

public class BlockState extends BlockBehaviour.BlockStateBase {
    private final boolean air;

    public BlockState(boolean air) {
        this.air = air;
    }

    /** isAir */
    public boolean m_60795_() {
        return air;
    }

    private final java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values = new java.util.HashMap<>();

    /** hasProperty */
    public boolean m_61138_(net.minecraft.world.level.block.state.properties.Property<?> property) {
        // This is true here only once setValue has put the property in, whereas Minecraft checks
        // the block's state definition.
        return values.containsKey(property);
    }

    /** getValue */
    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T m_61143_(net.minecraft.world.level.block.state.properties.Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        return (T) value;
    }

    /** setValue: this state with the property set to the value */
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(net.minecraft.world.level.block.state.properties.Property<T> property, V value) {
        // Each call builds a new state here, and states do not override equals, so two equal
        // settings are not == or equal; Minecraft returns the shared state from the block's table
        // and throws for a property the block lacks.
        BlockState next = new BlockState(m_60734_(), air);
        next.values.putAll(values);
        next.values.put(property, value);
        return next;
    }

    public BlockState(net.minecraft.world.level.block.Block owner, boolean air) {
        super(owner);
        this.air = air;
    }

    /** is(TagKey) */
    public boolean m_204336_(net.minecraft.tags.TagKey<net.minecraft.world.level.block.Block> tag) {
        return m_60734_().m_204297_().m_203656_(tag);
    }

    /** A state of the block. */
    public BlockState(net.minecraft.world.level.block.Block owner) {
        super(owner);
        this.air = false;
    }

    /** getBlockHolder: the stand-in's blocks stand in no registry. */
    public net.minecraft.core.Holder<net.minecraft.world.level.block.Block> m_222976_() {
        return null;
    }

    /** canOcclude: every block but air fills its space here. */
    public boolean m_60815_() {
        return !air;
    }

    /** canBeReplaced: only air here. */
    public boolean m_247087_() {
        return air;
    }

    /** hasBlockEntity: the stand-in's blocks have none. */
    public boolean m_155947_() {
        return false;
    }

    /** getSeed: the position's seed for random models (engine work; one seed here). */
    public long m_60726_(net.minecraft.core.BlockPos pos) {
        return 0L;
    }

    /** is(HolderSet) */
    public boolean m_204341_(net.minecraft.core.HolderSet<net.minecraft.world.level.block.Block> set) {
        return set.m_203333_(m_60734_().m_204297_());
    }

    /** getDestroySpeed: hardness is not modelled, so every stand-in block breaks at once. */
    public float m_60800_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return 0.0F;
    }

    /** isRedstoneConductor: the stand-in's blocks are full blocks unless air. */
    public boolean m_60796_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return !m_60795_();
    }

    /** getShape: air has none; the stand-in's other blocks fill their cell. */
    public net.minecraft.world.phys.shapes.VoxelShape m_60808_(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return air ? net.minecraft.world.phys.shapes.Shapes.m_83040_() : net.minecraft.world.phys.shapes.Shapes.m_83144_();
    }
}
