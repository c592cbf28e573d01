package norterex;

/**
 * A hosting provider, such as GitHub or GitLab.
 */
public interface HostingProvider {
}
