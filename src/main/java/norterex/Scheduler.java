package norterex;

/**
 * Creates the global client environment configuration.
 */
public interface Scheduler {

    /**
     * Returns a ClientConfig, the same type ClientEnvironmentCache hands out from getGlobals.
     */
    ClientConfig createClientEnvironmentGlobals();

}
