/*
 * Core view of an item within a commit snapshot; its repository context defaults to that commit
 * itself.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ItemCore extends RepoProvider{

	@NotNull
	GitRepoSnapshot getCommit();

	@NotNull
	KeyedSource getPath();

	@NotNull
	UnixPath getRelativePath();

	@Override
	@NotNull
	default RepositoryRoot getContext(){
        return getCommit();
    }
}
