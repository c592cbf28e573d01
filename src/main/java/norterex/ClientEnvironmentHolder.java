/*
 * Opens a client environment for one repository root and packages three things as an
 * AttributeResult: its Git repository, the node cache registered for that repository's Git
 * directory, and its credentials provider. The environment from the latest createClient call is
 * kept in a field. releaseClient checks that it is handed that same repository before closing the
 * environment, so each createClient pairs with one releaseClient.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ClientEnvironmentHolder
  {
    private final EnvironmentFactory factory;
    private final RepositoryRoot connectionInfo;
    private ClientEnvironment environment;

    public ClientEnvironmentHolder(@NotNull RepositoryRoot connectionInfo, @NotNull EnvironmentFactory factory)
    {
    //noinspection ConstantConditions
    if (connectionInfo == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
    }
    //noinspection ConstantConditions
    if (factory == null)
    {
      throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
    }
      this.factory = factory;
      this.connectionInfo = connectionInfo;
    }

    @NotNull
    public AttributeResult createClient()
      throws NorteRexException
    {
      // Factories that support priorities are asked through createPrioritizedEnvironment with 1;
      // any other factory creates the environment the plain way.
      if (factory instanceof PrioritizedEnvironmentFactory)
      {
        environment = ((PrioritizedEnvironmentFactory)factory).createPrioritizedEnvironment(connectionInfo, 1);
      } 
      else
      {
        environment = factory.createClientEnvironment(connectionInfo);
      }
      AttributeResult result;
      try
      {
        if (false) throw (NorteRexException) null;
        GitRepositoryHandle gitRepo = environment.getGitRepo();
        result = new AttributeResult(gitRepo, NodeCacheRegistry.getInstance().getCache(gitRepo.getGitDir()), environment.getCredentialsProvider());
      } 
      catch (NorteRexException e)
      {
        // If building the result fails, the environment is closed before the exception is
        // rethrown, so it is not left open; the field still refers to the closed environment.
        environment.close();
        throw e;
      }
      //noinspection ConstantConditions
      if (result == null)
      {
        throw new IllegalStateException(String.format("@NotNull method must not return null"));
      }
      return result;
    }

    public void releaseClient(@NotNull GitRepositoryHandle gitRepoToClose)
    {
      //noinspection ConstantConditions
      if (gitRepoToClose == null)
      {
        throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      }
      // This is an identity comparison: the handle must be the very object the held environment
      // returns.
      Assertions.check(gitRepoToClose == environment.getGitRepo());
      environment.close();
    }

  }
