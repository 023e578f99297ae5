/*
 * Declares a queue contract that adds nextIndex, which takes an int and returns an int.
 */
package app.collections.queue;

public interface IndexedQueue<T> extends ObjectQueue<T> {
  int nextIndex(int last);
}
