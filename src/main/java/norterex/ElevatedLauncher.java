/*
 * Implements the launcher steps for Windows. The JRE arrives as a self-extracting .exe that is run
 * with "x -o<dir>" to unpack itself. A UTF-8 batch script is generated that runs the new JVM,
 * captures its output in a status file and, on failure, writes a comma-separated record into the
 * lock file. The work is started through ShellExecute, either directly on the script or by copying
 * an elevate helper named in the update manifest next to the JRE archive and running that helper
 * with the JRE home as its argument. The 32- or 64-bit ShellExecute binding is picked by the
 * platform's bitness.
 */
package norterex;

import com.miratra.q.swt.win.ShellExecute32;
import com.miratra.q.swt.win.ShellExecute64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Launcher with elevation capabilities.
 */
class ElevatedLauncher implements PlatformLauncher {

    @Override
    public @NotNull UnixPath getJrePath() {
        return UnixPath.fromString("jre");
    }

    @Override
    public File createJreArchive(@NotNull File dataDir) throws IOException {
        // The .exe suffix matters because extractJre runs this archive file itself as the
        // extractor.
        return FileUtils2.createTempFile("sy-jre", ".exe", dataDir);
    }

    @Override
    public void extractJre(@NotNull File source, @NotNull File targetDir, @NotNull TaskContext taskContext) throws ExecException {
        // The archive is its own extractor, so the arguments are archive path, "x" and "-o" joined
        // to the target directory with no space, e.g. C:\d\sy-jre1.exe x -oC:\d\jre; any
        // ExecException from runCapture propagates to the caller.
        List<String> arguments = Arrays.asList(new String[]{source.getAbsolutePath(), "x", "-o" + targetDir.getAbsolutePath()});
        ProcessRunner.runCapture(arguments, taskContext);
    }

    /**
     * Does nothing; the manifest and both files are ignored.
     */
    @Override
    public void copyIcon(@NotNull UpdateManifest manifest, @NotNull File control, @NotNull File target) {
    }

    /**
     * Writes a batch file into statusFileDir and returns it for launchDirectly or the elevate
     * helper to run. sameDir is true exactly when vmoptions is null, and it only selects the word
     * "elevated" or "direct" in the failure record.
     */
    @Override
    public @NotNull File createLauncherScript(@NotNull String jelJar, @Nullable File vmoptions, @NotNull File controlRootDir, @NotNull File pluginTargetDir, @NotNull File statusFileDir, @NotNull File lockFile, @NotNull File statusFile, File statusFileDir2, File statusFile2) throws IOException {
        boolean sameDir = (vmoptions == null);
        File script = FileUtils2.createTempFile("sy-launcher", ".bat", statusFileDir);

        try (PrintWriter scriptWriter = new PrintWriter(new OutputStreamWriter(new FileOutputStream(script), StandardCharsets.UTF_8))) {
            // CHCP 65001 switches the console to the UTF-8 code page so cmd reads the UTF-8
            // encoded paths correctly; it is emitted only when one of the checked paths has a
            // non-ASCII character, so all-ASCII scripts keep the default code page.
            if (FileUtils2.hasNonAscii(jelJar) || vmoptions != null && FileUtils2.hasNonAscii(vmoptions.getPath()) || FileUtils2.hasNonAscii(controlRootDir.getPath()) || FileUtils2.hasNonAscii(pluginTargetDir.getPath()) || FileUtils2.hasNonAscii(statusFileDir.getPath())) {
                scriptWriter.println("CHCP 65001");
            }

            // statusFile2 is deleted at script start, before the JVM runs.
            scriptWriter.println("DEL \"" + statusFile2.getAbsolutePath() + "\"");

            // The system property debug.launcher.javaExecutable overrides the java path; otherwise
            // it is bin/java.exe under pluginTargetDir, e.g. D:\plug\bin\java.exe.
            String commandPath = SystemProps.getStringProperty("debug.launcher.javaExecutable", new File(pluginTargetDir, "bin/java.exe").getAbsolutePath());
            // jelJar is inserted unquoted as the JVM's argument string; stdout goes to statusFile,
            // and 2>&1 sends stderr there too.
            scriptWriter.println("\"" + commandPath + "\" " + jelJar + " > \"" + statusFile.getAbsolutePath() + "\" 2>&1");
            // On a non-zero exit the record is written only if statusFileDir2 exists, e.g.
            // "java,1,direct,<build>" into lockFile, and the script exits with 1; success exits
            // with 0.
            scriptWriter.println("IF NOT %errorlevel% == 0 (");
            scriptWriter.println("  IF EXIST \"" + statusFileDir2.getAbsolutePath() + "\" (");
            scriptWriter.println("    ECHO java,%errorlevel%," + (sameDir ? "elevated" : "direct") + "," + BuildInfo3.getBuild() + " > \"" + lockFile.getAbsolutePath() + "\"");
            scriptWriter.println("  )");
            scriptWriter.println("  EXIT /B 1");
            scriptWriter.println(")");
            scriptWriter.println("EXIT /B 0");
        }

        return script;
    }

    /**
     * This path does not run the script: it copies the elevate helper from dataDir into jreArchive
     * and ShellExecutes it with jreHome as its only parameter and jreArchive as working directory.
     */
    @Override
    public void launchElevated(@NotNull File jreHome, @NotNull File script, @NotNull File settingsDir, @NotNull File jreArchive, @NotNull File statusFileDir, File statusFile, File statusFileDir2, File statusFile2, File statusFileDir3, UpdateManifest manifest, File dataDir) throws IOException {
        ControlEntry elevateEntry = manifest.getFile(UnixPath.fromString("bin/elevate.exe"));
        // A missing entry or an entry without a repo name raises DamagedInstallException before
        // anything is copied.
        if (elevateEntry == null || elevateEntry.getRepoName() == null) {
            throw new DamagedInstallException("Installation source damaged.", "jre not found", "Could not find 'bin/elevate.exe'-entry in control file.", null, false, true);
        }

        File elevateTarget = new File(jreArchive, InstallationUpdater.updaterName + ".exe");
        // If <updaterName>.exe already exists in jreArchive, a new temp file with the same prefix
        // and .exe suffix is used, so the existing file is not overwritten.
        if (elevateTarget.isFile()) {
            elevateTarget = FileUtils2.createTempFile(InstallationUpdater.updaterName, ".exe", jreArchive);
        }
        FileUtils2.copyFileWithRetry(new File(dataDir, Assertions.checkNotNull(elevateEntry.getRepoName())), elevateTarget);

        String shellExecuteOperation = elevateTarget.getAbsolutePath();
        String shellExecuteParameters = jreHome.getAbsolutePath();
        // jreHome is quoted only when it contains a space, e.g. C:\Program Files\x\jre becomes
        // "C:\Program Files\x\jre"; paths without spaces pass bare.
        if (shellExecuteParameters.indexOf(' ') >= 0) {
            shellExecuteParameters = "\"" + shellExecuteParameters + "\"";
        }
        String shellExecuteWorkDir = jreArchive.getAbsolutePath();

        BuildInfo3.getLogger().info("Executing (ShellExecute) [" + shellExecuteWorkDir + "] " + shellExecuteOperation + " " + shellExecuteParameters);
        InstallationUpdater.precheck(shellExecuteOperation);

        boolean shellExecuted;
        if (Platform2.is32Bit()) {
            shellExecuted = ShellExecute32.shellExecute(shellExecuteOperation, shellExecuteParameters, shellExecuteWorkDir);
        } else {
            shellExecuted = ShellExecute64.shellExecute(shellExecuteOperation, shellExecuteParameters, shellExecuteWorkDir);
        }

        // A false result from the binding becomes ShellExecuteException.
        if (!shellExecuted) {
            throw new ShellExecuteException();
        }
    }

    /**
     * Runs the generated script through ShellExecute with no parameters and statusFileDir as
     * working directory; there is no helper and no manifest lookup.
     */
    @Override
    public void launchDirectly(@NotNull File script, @NotNull File settingsDir, @NotNull File target, @NotNull File statusFileDir, @NotNull File statusFile, File pluginTargetPath, File lockFile, File statusFileDir2, File statusFile2, UpdateManifest manifest, File dataDir) throws ShellExecuteException {
        String shellExecuteOperation = script.getAbsolutePath();
        // The script path is quoted only when it contains a space.
        if (shellExecuteOperation.indexOf(' ') >= 0) {
            shellExecuteOperation = "\"" + shellExecuteOperation + "\"";
        }
        String shellExecuteParameters = "";
        String shellExecuteWorkDir = statusFileDir.getAbsolutePath();

        BuildInfo3.getLogger().info("Executing (ShellExecute) [" + shellExecuteWorkDir + "] " + shellExecuteOperation);

        boolean shellExecuted;
        if (Platform2.is32Bit()) {
            shellExecuted = ShellExecute32.shellExecute(shellExecuteOperation, shellExecuteParameters, shellExecuteWorkDir);
        } else {
            shellExecuted = ShellExecute64.shellExecute(shellExecuteOperation, shellExecuteParameters, shellExecuteWorkDir);
        }

        if (!shellExecuted) {
            throw new ShellExecuteException();
        }
    }
}
