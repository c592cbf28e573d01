package com.miratra.norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ObjectCreator;

/**
 * Supplies the Git executable currently configured in the preferences, from which the Git
 * repositories build their file system view; null when none is configured.
 */
final class ExecutableFileSupplier implements ObjectCreator {

  private final AppSettings2 appContext;

  ExecutableFileSupplier(@NotNull UpdateManager application, @NotNull AppSettings2 appContext) {
    this.appContext = appContext;
  }

  @Override
  @Nullable
  public File createObject() {
    return appContext.getSettings().getGitSettings().getGitExe();
  }
}
