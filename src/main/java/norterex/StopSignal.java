/*
 * Flag that cancellable work, such as CancellableReader, polls to decide whether to abort.
 */
package norterex;

public interface StopSignal {
  boolean isStopped();
}
