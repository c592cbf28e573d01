package com.miratra.norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.CommandExecutor;
import norterex.CommandListener;
import norterex.GitExecutable;
import norterex.GitVerificationTask;
import norterex.Logger2;
import norterex.NorteRexException;
import norterex.Notification;
import norterex.NotificationManager;
import norterex.NullScriptRunner;
import norterex.Severity2;
import norterex.TaskContext;
import norterex.TextAttributes;

/**
 * Checks the configured Git executable in the background. A failed check is published as an error
 * notification that offers to run the check again; a passing check withdraws the notification of
 * the previous failed run.
 */
public class GitExecutableCheckTask implements Runnable {
  private static final String CATEGORY = "git-executable-check";
  private static final String RETRY = Notification.commandId("retry");

  private final NorteRexMain main;
  private final File gitExecutable;
  private final TaskContext taskQueue;
  @Nullable
  private final Notification previousProblem;
  private final NotificationManager notificationManager;
  private final Logger2 log;
  @Nullable
  private final CommandListener actionHandler;
  private final AppSettings2 installLayout;

  public GitExecutableCheckTask(@NotNull NorteRexMain main, @NotNull File gitExecutable, @NotNull TaskContext taskQueue, @Nullable Notification previousProblem,
      @NotNull NotificationManager notificationManager, @NotNull Logger2 log, @Nullable CommandListener actionHandler, @NotNull AppSettings2 installLayout) {
    this.main = main;
    this.gitExecutable = gitExecutable;
    this.taskQueue = taskQueue;
    this.previousProblem = previousProblem;
    this.notificationManager = notificationManager;
    this.log = log;
    this.actionHandler = actionHandler;
    this.installLayout = installLayout;
  }

  @Override
  public void run() {
    try {
      GitVerificationTask.verify(new GitExecutable(gitExecutable, taskQueue, NullScriptRunner.INSTANCE, CommandExecutor.DUMMY), null);
      if(previousProblem != null) {
        previousProblem.createListener();
      }
    } catch(NorteRexException e) {
      log.warn(e.getMessage());
      new GitExecutableProblem(e).refreshEnabled();
    }
  }

  /**
   * Tells that the Git executable failed the check, with a link that schedules the check again.
   */
  private final class GitExecutableProblem extends Notification {
    private final NorteRexException problem;

    GitExecutableProblem(NorteRexException problem) {
      super(CATEGORY, null, problem.getMessage(), Severity2.ERROR, null, true, notificationManager);
      this.problem = problem;
    }

    @Override
    public void render(@NotNull TextAttributes attributes) {
      attributes.setLinkData(problem.getMessage());
      if(problem.getDetail() != null) {
        attributes.ensureTrailingNewlines(2);
        attributes.setLinkData(problem.getDetail());
      }
      attributes.ensureTrailingNewlines(2);
      renderOption("Check again", RETRY, attributes);
    }

    @Override
    public void handleResponse(@NotNull String selection) {
      if(!RETRY.equals(selection)) {
        super.handleResponse(selection);
        return;
      }
      NorteRexMain.access$100(main, installLayout, notificationManager, taskQueue, actionHandler, this, log);
    }
  }
}
