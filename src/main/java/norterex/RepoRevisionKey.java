/*
 * Immutable value that pairs a repository identity with a branch and compares both fields, so it
 * can serve as a hash key.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RepoRevisionKey {
	
	private final RepositoryIdentity repo;
	private final BranchName revision;
	
	public RepoRevisionKey ( @NotNull RepositoryIdentity repo, @NotNull	 BranchName revision)  {
		if (repo == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (revision == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
		this.repo = repo;
		this.revision = revision;
	}
	
	@Override
	public int hashCode(){
		
		// XOR of both hashes, consistent with equals because equal keys have equal fields.
		return revision.hashCode() ^ repo.hashCode();
    }
	
	@Override
	public boolean equals(Object _obj){
		// The exact class check means a subclass instance never equals a RepoRevisionKey, which
		// keeps equals symmetric.
		if (_obj == null || _obj.getClass() != RepoRevisionKey.class)
			return false;
		
		RepoRevisionKey obj = (RepoRevisionKey)_obj;
		
		// Both fields must be equal; the constructor already rules out nulls.
		return Objects.equals(repo, obj.repo) &&
				Objects.equals(revision, obj.revision);
	}

	public RepositoryIdentity getRepo() {
		return repo;
	}

	/**
	 * @return the revision
	 */
	public BranchName getRevision() {
		return revision;
	}
}
