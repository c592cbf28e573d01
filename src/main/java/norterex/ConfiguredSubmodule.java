package norterex;

/**
 * A submodule as the configuration of its super repository describes it.
 */
public interface ConfiguredSubmodule {
    boolean isInitialized();

    boolean isActive();
}
