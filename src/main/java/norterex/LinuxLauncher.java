/*
 * Implements the Linux side of relaunching the application through generated shell scripts. The
 * JRE lives under a relative jre path and is unpacked from a .tar.gz with the system tar.
 * createLauncherScript writes a script that runs the bundled java with the given arguments,
 * records any failure as a comma-separated line in the status file, and optionally starts the
 * application executable afterwards. launchElevated wraps that script in a second script run
 * through pkexec, then turns the wrapper's exit code into ShellExecuteException for 126 or
 * DamagedInstallException for any other non-zero value. Both scripts are temporary files in the
 * updater directory and are marked executable before use.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class LinuxLauncher implements PlatformLauncher {

  @Override
  @NotNull
  public UnixPath getJrePath() {
    // Unlike the macOS bundle layout, the JRE sits directly under jre.
    final UnixPath jrePath = UnixPath.fromString("jre");
    return jrePath;
  }

  @Override
  public File createJreArchive(@NotNull final File workDir) throws IOException {
    // Returns a fresh temporary file with a .tar.gz suffix in workDir, matching the gzip format
    // that extractJre unpacks.
    return FileUtils2.createTempFile("sy-jre", ".tar.gz", workDir);
  }

  @Override
  public void extractJre(@NotNull final File jre, @NotNull final File jreDir, @NotNull final TaskContext context) throws ExecException {
    // The -C option makes the entries land in jreDir whatever the current directory is; the
    // captured tar output is only logged.
    final String outputTar = ProcessRunner.runCapture(Arrays.asList("tar", "-xzf", jre.getAbsolutePath(), "-C", jreDir.getAbsolutePath()), context);
    BuildInfo3.getLogger().info("extracting jre: " + outputTar);
  }

  /**
   * Does nothing on Linux, so no icon is made available to the launcher.
   */
  @Override
  public void copyIcon(@NotNull final UpdateManifest manifest, @NotNull final File updaterDir, @NotNull final File bundleDir) {
  }

  @Override
  @NotNull
  public File createLauncherScript(@NotNull final String javaArgs, @Nullable final File norteRexExecutable, @NotNull final File norteRexDir, @NotNull final File jreDir, @NotNull final File updaterDir, @NotNull final File statusFile, @NotNull final File outputFile, File javaMarker, File oldJavaPid) throws IOException {
    // without an executable to start afterwards, the script runs in the elevated context
    final boolean elevated = norteRexExecutable == null;

    // Created inside updaterDir next to the other updater files; the caller receives it as the
    // return value.
    final File scriptFile = FileUtils2.createTempFile("sy-launcher", ".sh", updaterDir);
    try (PrintWriter out = new PrintWriter(new FileWriter(scriptFile))) {
      // The first action deletes the oldJavaPid file before the new java process starts.
      out.println("rm \"" + oldJavaPid.getAbsolutePath() + "\"");
      // The java binary is jreDir/bin/java unless the debug.launcher.javaExecutable property names
      // another; stdout and stderr both go to outputFile, and javaArgs is inserted unquoted so it
      // can carry several arguments.
      out.println("\"" + SystemProps.getStringProperty("debug.launcher.javaExecutable", new File(jreDir, "bin/java").getAbsolutePath()) + "\" " + javaArgs + " > \"" + outputFile.getAbsolutePath() + "\" 2>&1");
      out.println("retcode=$?");
      out.println("if [ $retcode != 0 ] ; then");
      out.println("  if [ -f \"" + javaMarker.getAbsoluteFile() + "\" ] ; then");
      // Status lines have the form source,code,mode,build; for example java exiting with 1 in the
      // direct variant while javaMarker exists writes java,1,direct followed by the build. Without
      // the marker the source is updater.
      out.println("    echo \"java,$retcode," + (elevated ? "elevated" : "direct") + "," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("  else ");
      out.println("    echo \"updater,$retcode," + (elevated ? "elevated" : "direct") + "," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("  fi");
      // 31 signals a failed java run; the pkexec wrapper turns a 31 into 126 when neither marker
      // file exists.
      out.println("  exit 31");
      out.println("fi");
      // Only the direct variant starts the application; its failure is recorded in the status
      // file, but the script still exits 0.
      if (norteRexExecutable != null) {
        out.println("\"" + norteRexExecutable.getAbsolutePath() + "\"");
        out.println("retcode2=$?");
        out.println("if [ $retcode2 != 0 ] ; then");
        out.println("  echo \"norterex,$retcode2," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
        out.println("  exit 0");
        out.println("fi");
      }
      out.println("exit 0");
    }
    // The script is started by its path, so without the executable bit it could not run.
    if (!scriptFile.setExecutable(true)) {
      throw new IOException("Could not set executable-flag for '" + scriptFile.getAbsolutePath() + "'.");
    }
    return scriptFile;
  }

  @Override
  public void launchElevated(@NotNull final File launcherScript, @NotNull final File updaterScript, @NotNull final File norteRexDir, @NotNull final File updaterDir, @NotNull final File statusFile, File output, File javaMarker, File rcMarker, File updaterMarker, UpdateManifest manifest, File oldJavaPid) throws IOException, InterruptedException {
    // Collects the listed display and library variables so they are handed to env and reach the
    // launcher script started by pkexec.
    final StringBuilder cmd = new StringBuilder();
    InstallationUpdater.appendEnvVar("DISPLAY", cmd);
    InstallationUpdater.appendEnvVar("XAUTHORITY", cmd);
    InstallationUpdater.appendEnvVar("SWT_GTK3", cmd);
    InstallationUpdater.appendEnvVar("LD_LIBRARY_PATH", cmd);
    InstallationUpdater.appendEnvVar("LIBOVERLAY_SCROLLBAR", cmd);
    InstallationUpdater.appendEnvVar("UBUNTU_MENUPROXY", cmd);

    final File elevationFile = FileUtils2.createTempFile("sy-elevation", ".sh", updaterDir);
    try (PrintWriter out = new PrintWriter(new FileWriter(elevationFile))) {
      out.println("#!/bin/sh");
      // pkexec runs env, which applies the collected variables and then starts the launcher script
      // with elevated rights; its exit code becomes retcode.
      out.println("pkexec env " + cmd.toString() + " \"" + launcherScript.getAbsolutePath() + "\"");
      out.println("retcode=$?");

      // A 0 goes on to run updaterScript and 126 passes straight through; otherwise rcMarker and
      // updaterMarker are checked in that order, writing pkexec1 or pkexec2 status lines and
      // exiting 1 or 2. A remaining 31 from the launcher becomes 126, and any other code is passed
      // on unchanged.
      out.println("if [ $retcode -eq 0 ] ; then");
      out.println("  \"" + updaterScript.getAbsolutePath() + "\"");
      out.println("elif [ $retcode -eq 126 ] ; then");
      out.println("  exit $retcode");
      out.println("elif [ -f \"" + rcMarker.getAbsolutePath() + "\" ] ; then");
      out.println("  echo \"pkexec1,$retcode," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("  exit 1");
      out.println("elif [ -f \"" + updaterMarker.getAbsolutePath() + "\" ] ; then");
      out.println("  echo \"pkexec2,$retcode," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("  exit 2");
      out.println("elif [ $retcode -eq 31 ] ; then");
      out.println("  exit 126");
      out.println("fi");
      out.println("exit $retcode");
    }
    if (!elevationFile.setExecutable(true)) {
      throw new IOException("Could not set executable-flag for '" + elevationFile.getAbsolutePath() + "'.");
    }

    // The wrapper runs from updaterDir with stdout into output and stderr into javaMarker, and the
    // call blocks until it ends.
    final ProcessBuilder pb = new ProcessBuilder();
    pb.command(elevationFile.getAbsolutePath());
    pb.redirectOutput(output);
    pb.redirectError(javaMarker);
    pb.directory(updaterDir);
    final Process p = InstallationUpdater.startProcess(pb);
    final int retcode = p.waitFor();

    // Example: a java failure with no marker files makes the launcher exit 31, the wrapper exit
    // 126, and this method throw ShellExecuteException; a wrapper exit of 2 throws
    // DamagedInstallException.
    if (retcode == 126) {
      throw new ShellExecuteException();
    } else if (retcode != 0) {
      throw new DamagedInstallException("Launching updater failed.", "launching Linux updater failed: "+retcode, "The process could not be started.", null, false, true);
    }
  }
}
