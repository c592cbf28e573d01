package norterex;

/**
 * GMDOC HostedRepositoryRef.
 */
public class HostedRepositoryRef {
}
