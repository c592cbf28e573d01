/*
 * Lock record for one directory: the queued waiters, and the current holder, which is null when
 * the lock is free.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

class LockState {
  final List waiters = new ArrayList();
  LockWaiter holder;
}
