package norterex;

import org.jetbrains.annotations.NotNull;

public class ThrowingTask extends UiAction {

  final ReportSource provider;


  public ThrowingTask(@NotNull ReportSource provider) {
    this.provider = provider;
  }


  @Override
  protected void executeAction() {
    // Installs a crash reporter that always reports and clears the debugging flag before
    // throwing, so the error path is exercised as in a normal run.
    BugReporter.setCrashReporter(new ThrowingTaskProvider(this));
    BugReporter.setDebugging(false);
    // The current time as message makes every thrown exception distinguishable.
    throw new TestRuntimeException(String.valueOf(System.currentTimeMillis()));
  }

}
