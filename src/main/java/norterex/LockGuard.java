/*
 * Try-with-resources handle for a held ReentrantLock and the stamp issued when it was taken. close
 * asserts that the calling thread holds the lock, then unlocks it once.
 */
package norterex;

import java.util.concurrent.locks.ReentrantLock;

import org.jetbrains.annotations.NotNull;

public class LockGuard implements AutoCloseable {

  private final Stamp stamp;
  private final ReentrantLock lock;

  private LockGuard(@NotNull Stamp stamp, @NotNull ReentrantLock lock) {
    this.stamp = stamp;
    this.lock = lock;
  }

  @Override
  public void close() {
    Assertions.check(lock.isHeldByCurrentThread());
    lock.unlock();
  }

  @NotNull
  public Stamp getStamp() {
    return stamp;
  }

  /**
   * The token is ignored; RepositoryLocker passes null for it.
   */
  LockGuard(Stamp stamp, ReentrantLock lock, LockToken token) {
    this(stamp, lock);
  }
}
