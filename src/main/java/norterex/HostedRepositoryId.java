package norterex;

/**
 * Identifies a repository on a hosting provider.
 */
public class HostedRepositoryId {
}
