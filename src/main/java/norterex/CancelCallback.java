/*
 * Holds one boolean that is shared between threads; read and getAndSet take the object's lock,
 * while get and set use the field without locking.
 */
package norterex;

/**
 * Mutable boolean flag.
 */
public final class CancelCallback {
  private boolean value;

  public CancelCallback() {
    this(false);
  }

  public CancelCallback(final boolean initialValue) {
    this.value = initialValue;
  }

  public boolean get() {
    return value;
  }

  public synchronized boolean read() {
    return value;
  }

  public void set(boolean value) {
    this.value = value;
  }

  /**
   * Returns the previous value under the lock, so a caller can test and change the flag in one
   * step.
   */
  public synchronized boolean getAndSet(boolean value) {
    final boolean oldValue = this.value;
    this.value = value;
    return oldValue;
  }
}
