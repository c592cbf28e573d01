/*
 * Gives access to the environment factory and the refresher used by the applicability checks.
 */
package norterex;

public interface RepositoryContext
{
    EnvironmentFactory getEnvironment();

    Refreshable2 getRefresher();
}
