package norterex;

/**
 * One polling step for the JumpToCommitAction waits: check returns true when done, false to retry,
 * or throws to fail at once.
 */
interface WaitCondition extends Disposable {
   boolean check() throws WaitFailedException;
}
