package norterex;

/**
 * All lock states.
 */
public enum LockMode {
  /** No lock. */ none,
  /** Lockable. */ lockable,
  /** Locked.  */ selfLocked,
  /** Others lock. */ othersLocks,
} // LockMode
