/*
 * One request to lock a directory: the requesting thread's name and its priority, with lower
 * values served first.
 */
package norterex;

class LockWaiter {
  final String threadName;
  final int priority;

  LockWaiter(String threadName, int priority) {
    this.threadName = threadName;
    this.priority = priority;
  }

  public String toString() {
    return this.priority + "(" + this.threadName + ")";
  }
}
