// Stand-in for the bounded cache of the app's renamed library copy: an LRU cache of a fixed number
// of entries.
package u2bbu2c6;

import android.util.LruCache;

public class u2c8_2 extends LruCache<Object, Object> {
    public u2c8_2(int maxSize) {
        super(maxSize);
    }
}
