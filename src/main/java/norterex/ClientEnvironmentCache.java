package norterex;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A cache of environment handles.
 */
public final class ClientEnvironmentCache {

    private final EnvironmentFactory factory;
    private final ClientConfig globals;
    private final List environments;
    private final Map environmentsByFile;
    /**
     * The thread that built the cache; getEnvironmentAt asserts that every lookup comes from it.
     */
    private final Thread owner;

    /**
     * Creates a cache that initially contains the given environment.
     */
    public static ClientEnvironmentCache forEnvironment(ClientEnvironment env) {
        final EnvironmentFactory factory = env.getEnvironmentFactory();

        return new ClientEnvironmentCache(factory, env.getConfig(), env);
    }

    public static ClientEnvironmentCache of(EnvironmentFactory factory, ClientConfig core) {
        return new ClientEnvironmentCache(factory, core);
    }

    private ClientEnvironmentCache(EnvironmentFactory factory, ClientConfig globals, ClientEnvironment... initial) {
        this.factory = factory;
        this.globals = globals;
        // The initial environments are kept in a fixed-size list, and release never closes any of
        // them.
        this.environments = Arrays.asList(initial);
        this.environmentsByFile = new HashMap();

        for (ClientEnvironment pair : initial)
            environmentsByFile.put(pair.getRepositoryDirectory(), pair);

        this.owner = Thread.currentThread();
    }

    public ClientConfig getGlobals() {
        return globals;
    }

    /**
     * Finds or creates an environment cache entry.
     *
     * @param repository the repository to find environment for
     * @return the entry
     */
    public synchronized ClientEnvironment getEnvironment(RepositoryRoot repository) {
        // Uses level 0 when no level is given.
        return getEnvironmentAt(repository, 0);
    }

    /**
     * Finds or creates an environment cache entry; a new entry is created
     * with the given level if the factory supports it.
     *
     * @param repository the repository to find environment for
     * @param level the level passed to the factory
     * @return the entry
     */
    public synchronized ClientEnvironment getEnvironmentAt(RepositoryRoot repository, int level) {
        // Lookups are allowed only on the creating thread, on top of the method being
        // synchronized.
        Assertions.check(owner == Thread.currentThread());

        File file = repository.getDirectory();
        ClientEnvironment cacheEntry = (ClientEnvironment) environmentsByFile.get(file);

        // A closed entry is replaced by a new one under the same directory key, so a released
        // environment gets rebuilt on its next lookup.
        if (cacheEntry == null || cacheEntry.isClosed()) {
            // The level reaches only prioritized factories; plain factories never see it.
            if (factory instanceof PrioritizedEnvironmentFactory) {
                cacheEntry = ((PrioritizedEnvironmentFactory) factory).createPrioritizedEnvironment(repository, level);
            } else {
                cacheEntry = factory.createClientEnvironment(repository);
            }

            environmentsByFile.put(file, cacheEntry);
        }

        return cacheEntry;
    }

    /**
     * @param environment the environment that can be released or closed.
     */
    public synchronized void release(ClientEnvironment environment) {
        if (environments.contains(environment)) {
            // this is one of the initial entries, it is not closed here.
            return;
        }

        // The closed environment stays in the map until the next lookup for its directory replaces
        // it.
        environment.close();
    }

}
