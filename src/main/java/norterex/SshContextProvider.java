package norterex;

/**
 * Ssh context provider.
 */
public interface SshContextProvider {
}
