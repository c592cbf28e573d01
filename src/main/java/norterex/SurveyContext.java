/*
 * Groups the session id and the services used during survey submission: the app context, proxy
 * settings, a proxy-credentials factory and the task executor. It stores them as given.
 * createPanel is the only member that does work, and it asks the factory for a new credentials
 * object on every call.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurveyContext
{
  /**
   * May be null, and getSessionId returns it unchanged.
   */
  @Nullable
  private final String sessionId;
  @NotNull
  private final AppContext config;
  @NotNull
  private final UpdateSettings settings;
  @NotNull
  private final HttpProxySettings store;
  @NotNull
  private final ProxyCredentialsFactory factory;
  @NotNull
  private final TaskContext executor;



  @SuppressWarnings("ConstructorWithTooManyParameters")
  public SurveyContext(@Nullable final String sessionId, @NotNull final AppContext config, @NotNull final UpdateSettings settings, @NotNull final HttpProxySettings store, @NotNull final ProxyCredentialsFactory factory, @NotNull final TaskContext executor)
  {
    this.sessionId = sessionId;
    this.config = config;
    this.settings = settings;
    this.store = store;
    this.factory = factory;
    this.executor = executor;
  }


  @Nullable
  public String getSessionId()
  {
    return this.sessionId;
  }


  @NotNull
  public AppContext getConfig()
  {
    return this.config;
  }


  @NotNull
  public HttpProxySettings getStore()
  {
    return this.store;
  }


  @NotNull
  public ProxyCredentials createPanel(@Nullable final DialogParent parent)
  {
    // The parent may be null and is passed straight to the factory.
    return this.factory.createCredentials(parent);
  }


  @NotNull
  public TaskContext getExecutor()
  {
    return this.executor;
  }
}
