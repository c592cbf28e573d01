package norterex;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Sets up the environment for the system SSH client; the other runner steps do nothing.
 */
public final class PlainSshTransport implements ScriptRunner {
   private final InstallLayout appLocation;

   public PlainSshTransport(@NotNull InstallLayout pAppLocation) {
      this.appLocation = pAppLocation;
   }

   public void addVariables(@NotNull Map pEnvironment) {
      AbstractInjector.setupErrorFile(this.appLocation, pEnvironment);
      if (Platform2.isMac()) {
         File userSshAskPass = this.appLocation.getAppBundleDir();
         // On a Mac inside an app bundle, a bundled askpass is used unless the user set
         // SSH_ASKPASS; GIT_SSH then stays untouched.
         if (userSshAskPass != null && System.getenv("SSH_ASKPASS") == null) {
            pEnvironment.put("SSH_ASKPASS", new File(userSshAskPass, "Contents/Resources/ssh-askpass.sh").getAbsolutePath());
            return;
         }
      }

      String gitSsh = System.getenv("GIT_SSH");
      if (gitSsh == null) {
         gitSsh = "ssh";
      }

      // Keeps the user's client so the wrapper script can still call it.
      pEnvironment.put("GIT_SSH_orig", gitSsh);
      // The plink wrapper is used only for plink.exe on Windows, matched without regard to case.
      if (gitSsh.toLowerCase().endsWith("plink.exe") && Platform2.isWindows()) {
         pEnvironment.put("GIT_SSH", AbstractInjector.scriptName("plink"));
      } else {
         pEnvironment.put("GIT_SSH", AbstractInjector.scriptName("ssh"));
      }
   }

   public void finish(@NotNull ScriptStatus pStatus) {
   }

   public void execute(@NotNull List pCommandLine, File pWorkingDirectory, @NotNull ProcessKiller pProcessKiller) {
   }

   public void finish() {
   }

   public boolean isDryRun() {
      return false;
   }

   @NotNull
   public CancelToken transform(@NotNull CancelToken pToken) {
      return pToken;
   }

   public void addDefaults(@NotNull Map pEnvironment) {
   }
}
