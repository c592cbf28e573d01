/*
 * Hands out one reentrant lock and increasing stamps. lock() blocks until the lock is held, then
 * returns a guard with a fresh stamp. A separate monitor guards the counter, so lock() and
 * nextStamp() calls together get 1, 2, 3 and so on.
 */
package norterex;

import java.util.concurrent.locks.ReentrantLock;

public class RepositoryLocker {

  private final Object monitor = new Object();

  private final ReentrantLock reentrantLock = new ReentrantLock();
  private long sequence;

  public LockGuard lock() {
    reentrantLock.lock();
    return new LockGuard(nextStamp(), reentrantLock, null);
  }

  public Stamp nextStamp() {
    synchronized (monitor) {
      return new Stamp(++sequence);
    }
  }

}
