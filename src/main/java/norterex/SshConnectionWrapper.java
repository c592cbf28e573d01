package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Adds SSH environment variables before those of the delegate.
 */
class SshConnectionWrapper extends ForwardingScriptRunner {
   final SshTransportFactory factory;

   SshConnectionWrapper(SshTransportFactory pFactory, ScriptRunner pDelegate) {
      super(pDelegate);
      this.factory = pFactory;
   }

   public void addVariables(@NotNull Map pEnvironment) {
      // Our variables are set first, so the delegate can override them.
      AbstractInjector.setupEnvironment(this.getClass(), this.factory.sshSettings.getPort(), this.factory.sshSettings.getAppLocation(), pEnvironment);
      super.addVariables(pEnvironment);
   }
}
