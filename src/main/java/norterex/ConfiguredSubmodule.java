package norterex;

/**
 * A configured submodule.
 */
public interface ConfiguredSubmodule {
}
