// Stand-in for Powah's owmii.powah.lib.logistics.energy.Energy, written from this mod's calls.
package owmii.powah.lib.logistics.energy;

public class Energy {
    private long stored;

    public Energy(long stored) {
        this.stored = stored;
    }

    public long getEnergyStored() {
        return stored;
    }

    /** An item's energy store. */
    public static class Item extends Energy {
        public Item(long stored) {
            super(stored);
        }
    }
}
