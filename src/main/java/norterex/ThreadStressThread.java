/*
 * Thread whose execute at once throws a TestCheckedException wrapping a RuntimeException that
 * wraps an InternalError, a three-level cause chain.
 */
package norterex;

class ThreadStressThread extends NamedThread {

  final ThreadStressTask owner;

  ThreadStressThread(ThreadStressTask owner) {
    this.owner = owner;
  }


  @Override
  protected void execute() throws TestCheckedException {
    throw new TestCheckedException(new RuntimeException("runtime-exception-message", new InternalError("internal-error-message")));
  }
}
