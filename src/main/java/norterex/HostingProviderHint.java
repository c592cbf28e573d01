package norterex;

/**
 * Suggests setting up the hosting provider that a repository's remote points to.
 */
public class HostingProviderHint {
}
