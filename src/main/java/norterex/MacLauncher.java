/*
 * Implements the macOS side of relaunching the application from an app bundle, with the JRE under
 * Contents/Resources/jre unpacked by /usr/bin/tar. copyIcon copies the bundle's icon.icns into the
 * updater directory, and createLauncherScript passes that copy to java as the dock icon only if it
 * already exists, so copyIcon has to run first for the icon to appear. The launcher script runs
 * java, records failures in the status file and, in the direct variant, reopens the bundle with
 * open. launchElevated runs the launcher through osascript with administrator privileges from a
 * bash wrapper that also reopens the bundle, then maps the wrapper's exit code to exceptions.
 */
package norterex;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class MacLauncher implements PlatformLauncher {

  @Override
  @NotNull
  public UnixPath getJrePath() {
    final UnixPath jrePath = UnixPath.fromString("Contents/Resources/jre");
    return jrePath;
  }

  @Override
  public File createJreArchive(@NotNull final File workDir) throws IOException {
    return FileUtils2.createTempFile("sy-jre", ".tar.gz", workDir);
  }

  @Override
  public void extractJre(@NotNull final File jre, @NotNull final File jreDir, @NotNull final TaskContext context) throws ExecException {
    final String outputTar = ProcessRunner.runCapture(Arrays.asList("/usr/bin/tar", "-xzf", jre.getAbsolutePath(), "-C", jreDir.getAbsolutePath()), context);
    BuildInfo3.getLogger().info("extracting jre: " + outputTar);
  }

  @Override
  public void copyIcon(@NotNull final UpdateManifest manifest, @NotNull final File updaterDir, @NotNull final File bundleDir) throws IOException {
    // The icon is looked up in the manifest by its path inside the bundle; a manifest without it
    // is not an error and simply leaves the updater without an icon.
    final ControlEntry ce = manifest.getFile(UnixPath.fromString("Contents/Resources/icon.icns"));
    if (ce == null) {
      BuildInfo3.getLogger().debug("no icon.icns file found");
      return;
    }

    final File destIcon = new File(updaterDir, InstallationUpdater.updaterName + "icon.icns");
    // The source is the entry's repository name inside bundleDir, which must be non-null; the copy
    // is named after the updater so createLauncherScript can find it.
    FileUtils2.copyFileWithRetry(new File(bundleDir, Assertions.checkNotNull(ce.getRepoName())), destIcon);
  }

  @NotNull
  @Override
  public File createLauncherScript(@NotNull String javaArgs, @Nullable File norteRexExecutable, @NotNull File norteRexDir, @NotNull final File jreDir, @NotNull final File updaterDir, @NotNull final File statusFile, @NotNull final File outputFile, File javaMarker, File oldJavaPid) throws IOException {
    // without an executable to start afterwards, the script runs in the elevated context
    final boolean elevated = norteRexExecutable == null;

    // add icon
    final File newIcon = new File(updaterDir, InstallationUpdater.updaterName + "icon.icns");
    // The option is quoted so a path with spaces stays one argument, and it is placed before the
    // caller's arguments.
    if (newIcon.isFile()) {
      javaArgs = "\"-Xdock:icon="+newIcon.getAbsolutePath()+"\" " + javaArgs;
    }

    final File scriptFile = FileUtils2.createTempFile("sy-launcher", ".sh", updaterDir);
    try (PrintWriter out = new PrintWriter(new FileWriter(scriptFile))) {
      out.println("rm \"" + oldJavaPid.getAbsolutePath() + "\"");
      // As on Linux, a debug property can replace the java binary and both output streams go to
      // outputFile; here -XstartOnFirstThread is always passed before javaArgs.
      out.println("\"" + SystemProps.getStringProperty("debug.launcher.javaExecutable", new File(jreDir, "bin/java").getAbsolutePath()) + "\" -XstartOnFirstThread " + javaArgs + " > \"" + outputFile.getAbsolutePath() + "\" 2>&1");
      out.println("retcode=$?");
      out.println("if [ $retcode != 0 ] ; then");
      out.println("    if [ -f \"" + javaMarker.getAbsoluteFile() + "\" ] ; then");
      out.println("      echo \"java,$retcode," + (elevated ? "elevated" : "direct") + "," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("    else ");
      out.println("      echo \"updater,$retcode," + (elevated ? "elevated" : "direct") + "," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("    fi");
      // 31 marks a failed java run; the elevation wrapper treats a retcode of 31 as 126 once no
      // earlier branch matched.
      out.println("  exit 31");
      out.println("fi");
      // Instead of running an executable, the app bundle at norteRexDir is reopened with open
      // after a two-second pause.
      if (norteRexExecutable != null) {
        out.println("/bin/sleep 2");
        out.println("/usr/bin/open \"" + norteRexDir.getAbsolutePath() + "\"");
        out.println("retcode2=$?");
        out.println("if [ $retcode2 != 0 ] ; then");
        out.println("  echo \"norterex,$retcode2," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
        out.println("  exit 0");
        out.println("fi");
      }
      out.println("exit 0");
    }
    if (!scriptFile.setExecutable(true)) {
      throw new IOException("Could not set executable-flag for '" + scriptFile.getAbsolutePath() + "'.");
    }
    return scriptFile;
  }

  @Override
  public void launchElevated(@NotNull final File launcherScript, @NotNull final File updaterScript, @NotNull final File norteRexDir, @NotNull final File updaterDir, @NotNull final File statusFile, @NotNull final File output, File javaMarker, File rcMarker, File updaterMarker, UpdateManifest manifest, File oldJavaPid) throws IOException, InterruptedException {
    final File elevationFile = FileUtils2.createTempFile("sy-elevation", ".sh", updaterDir);

    try (PrintWriter out = new PrintWriter(new FileWriter(elevationFile))) {
      // osascript runs a shell command with administrator privileges that starts the launcher
      // script and echoes ok; the escaped quotes have to survive both the AppleScript string and
      // the shell. Everything osascript prints, stderr included, is captured in output.
      out.println("output=$(/usr/bin/osascript -e 'do shell script \"\\\"" + launcherScript.getAbsolutePath() + "\\\" & echo \\\"ok\\\"\" with administrator privileges' 2>&1)");
      out.println("retcode=$?");
      // Output containing ancel followed by (-128) is treated as a cancelled prompt and becomes
      // exit 126. Any output other than ok writes osascript1 and exits 1; after that, rcMarker and
      // updaterMarker are checked in that order for exits 2 and 3.
      out.println("if [[ \"$output\" == *\"ancel\"*\"(-128)\"* ]] ; then");
      out.println("  exit 126");
      out.println("elif [ ! \"$output\" == \"ok\" ] ; then");
      out.println("  echo \"osascript1,$retcode," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("  exit 1");
      out.println("elif [ -f \"" + rcMarker.getAbsoluteFile() + "\" ] ; then");
      out.println("  echo \"osascript2,$retcode," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("  exit 2");
      out.println("elif [ -f \"" + updaterMarker.getAbsoluteFile() + "\" ] ; then");
      out.println("  echo \"osascript3,$retcode," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("  exit 3");
      // Reached only when the output was ok and neither marker file exists.
      out.println("elif [ $retcode -eq 31 ] ; then");
      out.println("  exit 126");
      out.println("fi");
      // Unlike the Linux wrapper, this one reopens the bundle itself after a two-second pause; a
      // failing open is recorded in the status file, but the wrapper still exits 0.
      out.println("/bin/sleep 2");
      out.println("/usr/bin/open \"" + norteRexDir.getAbsolutePath() + "\"");
      out.println("retcode2=$?");
      out.println("if [ $retcode2 != 0 ] ; then");
      out.println("   echo \"norterex,$retcode2," + BuildInfo3.getBuild() + "\" > \"" + statusFile.getAbsolutePath() + "\"");
      out.println("fi");
      out.println("exit 0");
    }
    if (!elevationFile.setExecutable(true)) {
      throw new IOException("Could not set executable-flag for '" + elevationFile.getAbsolutePath() + "'.");
    }
    final ProcessBuilder pb = new ProcessBuilder();
    // Started through /bin/bash because the wrapper uses [[ ]] pattern matching and has no shebang
    // line.
    pb.command("/bin/bash", elevationFile.getAbsolutePath());
    pb.redirectOutput(output);
    pb.redirectError(javaMarker);
    pb.directory(updaterDir);
    final Process p = InstallationUpdater.startProcess(pb);
    final int retcode = p.waitFor();

    // 126 from the wrapper, whether from cancellation or a mapped 31, becomes
    // ShellExecuteException; any other non-zero code, such as 3 from the updaterMarker branch,
    // becomes DamagedInstallException.
    if (retcode == 126) {
      throw new ShellExecuteException();
    } else if (retcode != 0) {
      throw new DamagedInstallException("Launching updater failed.", "launching OSX updater failed: "+retcode, "The process could not be started.", null, false, true);
    }
  }
}
