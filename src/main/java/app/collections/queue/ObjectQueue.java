/*
 * Declares a generic queue contract for adding, removing, testing and clearing entries.
 */
package app.collections.queue;

public interface ObjectQueue<T> {
  boolean offer(T entry);

  T poll();

  boolean isEmpty();

  void clear();
}
