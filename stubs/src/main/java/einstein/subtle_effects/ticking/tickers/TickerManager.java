// Stand-in for Subtle Effects' einstein.subtle_effects.ticking.tickers.TickerManager, written from this mod's calls.
package einstein.subtle_effects.ticking.tickers;

import java.util.ArrayList;
import java.util.List;

public class TickerManager {
    private static final List<Ticker> TICKERS = new ArrayList<>();
    private static final List<Ticker> REMOVE_QUEUE = new ArrayList<>();
    private static final List<Ticker> ADD_QUEUE = new ArrayList<>();
}
