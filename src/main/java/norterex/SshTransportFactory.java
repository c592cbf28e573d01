package norterex;

import java.io.File;

import com.miratra.norterex.transport.askpass.AskPassTransportFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the script runner for a command, choosing the built-in or the system SSH client.
 */
public final class SshTransportFactory implements ScriptFactory {
   private static final Logger2 LOG = LoggerFactory.getLogger("norterex.executable.remoteCmd");
   private final EntryRegistry registry;
   private final boolean background;
   private final GitSettings2 sshConfig;
   private final HostingProviders transportContext;
   final SshSessionContext sshSettings;
   private final DialogParent executor;

   public static ScriptFactory create(boolean pBackground, @NotNull EntryRegistry pRegistry, @NotNull GitSettings2 pSshConfig, @NotNull HostingProviders pTransportContext, @NotNull SshSessionContext pSshSettings, @NotNull DialogParent pExecutor) {
      return new SshTransportFactory(pBackground, pRegistry, pTransportContext, pSshConfig, pSshSettings, pExecutor);
   }

   private SshTransportFactory(boolean pBackground, @NotNull EntryRegistry pRegistry, @NotNull HostingProviders pTransportContext, @NotNull GitSettings2 pSshConfig, @NotNull SshSessionContext pSshSettings, @NotNull DialogParent pExecutor) {
      this.transportContext = pTransportContext;
      this.sshSettings = pSshSettings;
      this.registry = pRegistry;
      this.background = pBackground;
      this.sshConfig = pSshConfig;
      this.executor = pExecutor;
   }

   /**
    * An SSH id is only allowed for remote commands; local commands get a runner that does nothing,
    * still wrapped.
    */
   public ScriptRunner create(@NotNull File pWorkingDirectory, boolean pRemote, @Nullable String pSshId) {
      Assertions.check(pRemote || pSshId == null);
      ScriptRunner transport = NullScriptRunner.INSTANCE;
      if (pRemote) {
         CountingModalGuard guard = new CountingModalGuard(this.executor);
         // background operations run without a modal guard
         CountingModalGuard flag = this.background ? null : guard;
         ScriptRunner scriptRunner;
         if (this.sshSettings.isSshAvailable()) {
            LOG.info("Using built-in SSH client");
            scriptRunner = new BuiltInSshTransport(this.sshSettings.getAppLocation(), this.sshSettings.getTransport(), this.sshSettings.getFactory(), this.registry, flag);
         } else {
            LOG.info("Using system SSH client");
            scriptRunner = new PlainSshTransport(this.sshSettings.getAppLocation());
         }

         AbstractInjector sshKeyInjector = AskPassTransportFactory.create(pWorkingDirectory, pSshId, this.sshSettings.getContext(), this.registry, this.transportContext, GitExecutable.createFs(this.sshConfig.getGitExe()), this.sshSettings.getAppLocation(), this.sshSettings.getCredentials(), new HttpAuth(this.sshSettings.getSettings(), this.executor), flag);
         // A background run drops the dialog parent only when the property is set, which defaults
         // to the debug flag; hanging processes are then killed silently.
         DialogParent dialogParent = this.background && SystemProps.getBooleanProperty("executable.silentlyKillHangingBackgroundProcess", Debug.isDebugMenuEnabled()) ? null : this.executor;
         transport = new CompositeInjector(scriptRunner, sshKeyInjector, this.sshSettings.getHostInfo(), flag, dialogParent);
      }

      return new SshConnectionWrapper(this, transport);
   }
}
