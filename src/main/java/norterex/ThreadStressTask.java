/*
 * Installs ThreadStressProvider as crash reporter with debugging off, then starts ten
 * ThreadStressThreads, each of which throws right away.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class ThreadStressTask extends UiAction {

  final ReportSource provider;

  public ThreadStressTask(@NotNull ReportSource provider) {
    this.provider = provider;
  }


  @Override
  protected void executeAction() {
    BugReporter.setCrashReporter(new ThreadStressProvider(this));
    BugReporter.setDebugging(false);

    for (int i = 0; i < 10; ++i) {
      new ThreadStressThread(this).start();
    }
  }

}
