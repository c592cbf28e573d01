/*
 * Hosting-service entry for Assembla that keeps the proxy settings passed by
 * AssemblaProvider.create.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class AssemblaType extends AbstractHostingService
{
  final HttpProxySettings context;

  AssemblaType(String key, String name, String description, CodebaseHelpTexts helpTexts, CredentialStore store, HttpProxySettings context)
  {
    super(key, name, description, helpTexts, store);

    this.context = context;
  }

  /**
   * Each call builds a new AssemblaProvider from the stored proxy settings and the supplied
   * credentials.
   */
  @Override
  @NotNull
  protected HostingProvider2 createProvider(@NotNull ProxyCredentials credentials, @NotNull DialogParent parent)
  {
    AssemblaProvider provider = new AssemblaProvider(this.context, credentials, null);

    return provider; }

}
