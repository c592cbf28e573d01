/*
 * Declares the per-platform steps for replacing the JRE and restarting the application through
 * generated scripts: locate and unpack the JRE, optionally copy an icon, write a launcher script,
 * and run it either directly or with elevated rights. launchDirectly is shared by every
 * implementation and runs the launcher script without elevation, while launchElevated is left to
 * each platform.
 */
package norterex;

import java.io.File;
import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

interface PlatformLauncher {
  @NotNull
  UnixPath getJrePath();

  File createJreArchive(@NotNull final File workDir) throws IOException;

  void extractJre(@NotNull final File jre, @NotNull final File jreDir, @NotNull final TaskContext context) throws ExecException;

  /**
   * A null norteRexExecutable marks the elevated variant, in which the script does not restart the
   * application itself.
   */
  @NotNull
  File createLauncherScript(@NotNull String javaArgs, @Nullable File norteRexExecutable, @NotNull File norteRexDir, @NotNull final File jreDir, @NotNull final File updaterDir, @NotNull final File statusFile, @NotNull final File output, File javaMarker, File oldJavaPid) throws IOException;

  /**
   * Runs the launcher script by its path from updaterDir, with stdout in output and stderr in
   * javaMarker, and blocks until it ends. Any non-zero exit, including the launcher's 31 for a
   * failed java run, is logged and turned into DamagedInstallException.
   */
  default void launchDirectly(@NotNull final File launcherScript, @NotNull final File updaterScript, @NotNull final File norteRexDir, @NotNull final File updaterDir, @NotNull final File statusFile, File output, File javaMarker, File rcMarker, File updaterMarker, UpdateManifest manifest, File oldJavaPid) throws IOException, InterruptedException {
    final ProcessBuilder pb = new ProcessBuilder();
    pb.command(launcherScript.getAbsolutePath());
    pb.redirectOutput(output);
    pb.redirectError(javaMarker);
    pb.directory(updaterDir);
    final Process p = InstallationUpdater.startProcess(pb);
    final int retcode = p.waitFor();

    if (retcode != 0) {
      BuildInfo3.getLogger().error("Launcher invocation of '" + launcherScript.getAbsolutePath() + "' failed with result=" + retcode);
      // The last argument is true only for a negative exit code, so a 31 passes false.
      throw new DamagedInstallException("Launching updater directly failed.", "launching updater directly failed ("+retcode+")", "The process could not be started.", null, false, retcode<0);
    }
  }

  void launchElevated(@NotNull final File launcherScript, @NotNull final File updaterScript, @NotNull final File norteRexDir, @NotNull final File updaterDir, @NotNull final File statusFile, File output, File javaMarker, File rcMarker, File updaterMarker, UpdateManifest manifest, File oldJavaPid) throws IOException, InterruptedException;

  void copyIcon(@NotNull final UpdateManifest manifest, @NotNull final File updaterDir, @NotNull final File bundleDir) throws IOException;
}
