package norterex;

/**
 * GMDOC HostedRepositoryId.
 */
public class HostedRepositoryId {
}
