/*
 * Combines the indexed queue contract with Subscription and adds no members of its own.
 */
package app.collections.queue;

import app.reactive.Subscription;

public interface RandomAccessQueue<T> extends IndexedQueue<T>, Subscription {
}
