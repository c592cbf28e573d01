/*
 * Wraps a semaphore for one pending file-system trigger. Creating it calls release on the
 * semaphore, and release calls acquire at most once. The monitor records the sequence number of
 * the change that fired it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class WatchTrigger {
  private static final Logger2 LOG = LoggerFactory.getLogger( "sc.file.monitor" );

  public static WatchTrigger create(@NotNull Semaphore2 lock ) {
    lock.release();
    return new WatchTrigger( lock );
  }

  private boolean released;

  private final Semaphore2 lock;

  @Override
  public String toString() {
    return lock.toString() + ";" + triggerSequenceNumber;
  }

  public synchronized void release() {
    if( released ) {
      return;
    }

    released = true;
    lock.acquire();
  }

  /**
    * Sequence number of watch change event that has triggered this release.
    */
  private long triggerSequenceNumber;
  public long getTriggerSequenceNumber() {
    return triggerSequenceNumber;
  }
  void setTriggerSequenceNumber( long v ) {
    // -1 means unset. Overwriting a set value logs a warning but still replaces it.
    if( triggerSequenceNumber != -1 ) {
      LOG.warn( "Replacing triggerSequenceNumber " + triggerSequenceNumber + " by " + v );
    }

    triggerSequenceNumber = v;
  }

  private WatchTrigger( @NotNull Semaphore2 lock ) {
    triggerSequenceNumber = -1;
    this.lock = lock;
  }
}
