/*
 * Gives a bug tracker component its settings, proxy settings, a credentials object built per
 * dialog parent, and a status target, each declared non-null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract interface BugtrackerContext
{
  @NotNull
  public abstract BugtrackerSettings getFingerprintStore();

  @NotNull
  public abstract HttpProxySettings getConnectionSettings();

  @NotNull
  public abstract ProxyCredentials createConnection(@NotNull DialogParent parent);

  @NotNull
  public abstract RangeLookup getStatusSink();
}
