package norterex;

/**
 * Runs the given runnable when the handler is invoked.
 */
class RunnableTask2 extends OptionHandler2 {
  final Runnable action;
  final RunnableTaskOwner owner;

  RunnableTask2(RunnableTaskOwner owner, Runnable action) {
    this.owner = owner;
    this.action = action;
  }

  @Override
  protected void getValue() {
    this.action.run();
  }
}
