package com.miratra.norterex;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractInjector;
import norterex.AppLocations;
import norterex.Dialogs;
import norterex.FrameManager;
import norterex.InstallLayout;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.Platform2;
import norterex.Restarter;
import norterex.UiThread;

/**
 * Restarts NorteRex: closes all windows through the frame manager and, once the display is gone,
 * starts the installation again (the .app bundle on macOS, otherwise the same Java with the same VM
 * options, class path and main class) before this process exits. Without a frame manager the
 * restart cannot close the windows, so restarting means exiting.
 */
final class NorteRexScriptLocator implements Restarter {

  private static final Logger2 LOG = LoggerFactory.getLogger("norterex.system");

  private final InstallLayout installLayout;
  @Nullable
  private final FrameManager frameManager;

  /**
   * @param port the port of this instance's command server, -1 without one
   */
  NorteRexScriptLocator(@NotNull InstallLayout installLayout, @Nullable FrameManager frameManager, int port) {
    this.installLayout = installLayout;
    this.frameManager = frameManager;
  }

  @Override
  public boolean isReady() {
    return frameManager != null;
  }

  @Override
  public void refresh() {
    if (frameManager == null) {
      UiThread.disposeDisplay();
      System.exit(0);
      return;
    }

    frameManager.exit(() -> {
      try {
        new ProcessBuilder(createCommand()).directory(installLayout.getApplicationDir()).start();
      } catch (IOException e) {
        LOG.error("Could not restart " + AppLocations.getSecondaryPath(), e);
      }
      System.exit(0);
    });
  }

  @Override
  public void scheduleRestart(@NotNull String reason) {
    // The question blocks until it is answered, so it is asked off the UI thread; the restart
    // closes the windows on it.
    new Thread(() -> {
      final String button = isReady() ? "Restart Now" : "Exit Now";
      if (Dialogs.confirm(AppLocations.getSecondaryPath(), reason, AppLocations.getSecondaryPath() + " has to be restarted.",
                          button, false, UiThread.getDisplay().getRootParent())) {
        UiThread.asyncExec(this::refresh);
      }
    }, "restart question").start();
  }

  @NotNull
  private List<String> createCommand() {
    final List<String> command = new ArrayList<>();
    final File bundle = installLayout.getAppBundleDir();
    if (bundle != null) {
      command.add("open");
      command.add("-n");
      command.add(bundle.getAbsolutePath());
      return command;
    }

    command.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + (Platform2.isWindows() ? "javaw.exe" : "java"));
    command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
    command.add("-classpath");
    command.add(AbstractInjector.buildClasspath(NorteRex.class));
    command.add(NorteRex.class.getName());
    return command;
  }
}
