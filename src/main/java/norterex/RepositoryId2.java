package norterex;

import org.jetbrains.annotations.NotNull;

public class RepositoryId2 implements RepositoryIdentity {

	private final String owner;
	private final String name;

	
	/**
	 * Owner and name are lower-cased here, so equals and hashCode agree even though equals also
	 * ignores case.
	 */
	public RepositoryId2(@NotNull String owner, @NotNull String name) {

		this.owner = owner.toLowerCase();
		this.name = name.toLowerCase();
	}

	@Override
	public String toString() {
		return owner + "/" + name;
	}

	@Override
	public boolean equals(Object o) {

		// Exact class check, so subclasses never compare equal to this type.
		if (o == null || o.getClass() != RepositoryId2.class) {
			return false;
		}

		RepositoryId2 other = (RepositoryId2) o;

		return owner.equalsIgnoreCase(other.owner) && name.equalsIgnoreCase(other.name);
	}

	@Override
	public int hashCode() {
		return owner.hashCode() ^ name.hashCode();
	}


	/**
	 * Returns the repository name part of this identifier.
	 *
	 * @return the repository name part of this identifier
	 */
	@Override
	@NotNull
	public String getName() {
		return name;
	}

	public String getOwner() {
		return owner;
	}

	@Override
	public String getDisplayName() {
		return owner + '/' + name;
	}

	@Override
	public String getId() {
		return owner + '/' + name;
	}

	
	
	/**
	 * Returns the owner name part of this identifier.
	 *
	 * @return the owner name part of this identifier
	 */
	@NotNull
	public String getOwnerName() {
		return owner;
	}

	/**
	 * Returns this repository as a {@link UnixPath}.
	 *
	 * @return this repository as a {@link UnixPath}
	 */
	@NotNull
	public UnixPath toPath() {
		// Unlike getId, this inserts a "repos" segment: "proj/repo" becomes "proj/repos/repo".
		return UnixPath.fromString(owner + "/repos/" + name);
	}


}
