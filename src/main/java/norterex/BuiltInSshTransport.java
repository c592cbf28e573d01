package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.dvcs.transport.ssh.SessionListener;
import com.miratra.dvcs.transport.ssh.SshSessionHandler;

/**
 * Sends Git's SSH calls through the bundled smartssh script.
 */
public final class BuiltInSshTransport extends SshSessionHandler {
   private final InstallLayout appLocation;

   public BuiltInSshTransport(@NotNull InstallLayout pAppLocation, @NotNull SessionListener pSessionListener, @NotNull ItemObserver pOptionStore, @NotNull SshContextProvider pContextFactory, @Nullable DialogParent pExecutor) {
      super(pSessionListener, pOptionStore, pContextFactory, pExecutor);
      this.appLocation = pAppLocation;
   }

   protected void configureEnv(String pSshId, @NotNull Map pEnvironment) {
      setupErrorFile(this.appLocation, pEnvironment);
      pEnvironment.put("GIT_SSH", scriptName("smartssh"));
      // GIT_SSH_VARIANT makes Git pass OpenSSH-style options to the script.
      pEnvironment.put("GIT_SSH_VARIANT", "ssh");
      // Carries the SSH id to the script so it can choose the session.
      pEnvironment.put("norterex_intern_sshId", pSshId);
   }

   public void addDefaults(@NotNull Map pEnvironment) {
   }
}
