package norterex;

/**
 * Identifies a hosted repository by name, id, display name and owner.
 */
public interface RepositoryIdentity {

	String getName();

	String getId();

	String getDisplayName();

	String getOwnerName();
}
