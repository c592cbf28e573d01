/*
 * Two-valued state enum with the constants processed and completed.
 */
package norterex;

enum ProcessState {
  processed,
  completed;
}
