package norterex;

/**
 * Identifies a hosting provider by name, id, web URL and host.
 */
public interface RepositoryIdentity {

	String getName();

	String getId();

	String getWebUrl();

	String getHost();
}
