package com.miratra.norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ChannelSession;
import norterex.CommandHook;
import norterex.MercurialCommand;
import norterex.ScriptRunner;
import norterex.TempFiles;
import norterex.WorkingDirProvider;

/**
 * Opens the command-server session of a Mercurial repository with the hg executable currently
 * configured in the preferences; temporary files go to the application's temp directory.
 */
final class DefaultFileFactory extends WorkingDirProvider {

  private final UpdateManager application;
  private final AppSettings2 appContext;

  DefaultFileFactory(@NotNull UpdateManager application, @NotNull AppSettings2 appContext) {
    this.application = application;
    this.appContext = appContext;
  }

  @Override
  public File getRootDirectory() {
    return TempFiles.getTempDir();
  }

  @Override
  @NotNull
  protected ChannelSession createState(@NotNull File file, @Nullable CommandHook commandHook, @Nullable ScriptRunner scriptRunner) {
    final MercurialCommand command = new MercurialCommand(appContext.getSettings().getHgSettings().getExe(), application.getTaskContext());
    return command.serve(file, commandHook, scriptRunner);
  }
}
