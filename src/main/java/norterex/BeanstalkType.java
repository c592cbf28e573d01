/*
 * Hosting-service entry for Beanstalk that keeps the proxy settings passed by
 * BeanstalkProvider.create.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BeanstalkType extends AbstractHostingService
{
  final HttpProxySettings context;

  BeanstalkType(String key, String name, String description, CodebaseHelpTexts helpTexts, CredentialStore store, HttpProxySettings context)
  {
    super(key, name, description, helpTexts, store);

    this.context = context;
  }

  /**
   * Each call builds a new BeanstalkProvider from the stored proxy settings and the supplied
   * credentials.
   */
  @Override
  @NotNull
  protected HostingProvider2 createProvider(@NotNull ProxyCredentials credentials, @NotNull DialogParent parent)
  {
    BeanstalkProvider provider = new BeanstalkProvider(this.context, credentials);

    return provider; }

}
