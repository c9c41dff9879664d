/*
 * Callback giving the cost of one LruWeakCache entry, in cache size units.
 */
package tv.miroro.zues.toolkit.cache.memory;

public interface SizeCalculator<T> {

  public int sizeOf(String key, T value);
}
