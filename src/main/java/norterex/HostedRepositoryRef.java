package norterex;

/**
 * A branch of a repository on a hosting provider.
 */
public class HostedRepositoryRef {
}
