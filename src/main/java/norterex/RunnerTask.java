/*
 * Runs an update request on the calling thread with a no-op progress monitor and a token that
 * never cancels, then hands any non-null result to the owner's result target through runOnShell; a
 * cancellation exception leaves the result null, so nothing is delivered.
 */
package norterex;

class RunnerTask implements Runnable {

  final UpdateRequest runner;
  final TaskContextScheduler owner;


  RunnerTask (final TaskContextScheduler owner, final UpdateRequest runner) {

    this.owner = owner;
    this.runner = runner;
  }


  @Override
  public void run () {

    EdtResult result = null;
    try {
      result = runner.run(ProgressMonitor.NO_OP, CancelToken.NEVER);
    }
    catch (TaskCancelledException ex) {
      // cancelled, no result to deliver
    }

    if (result != null) {
      owner.result.runOnShell(result);
    }
  }
}
