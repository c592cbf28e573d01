/*
 * Pairs a SvnRemoteConfig source with a BranchBinding; both are set once in the constructor,
 * declared non-null and returned unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BranchMapping {
	private final SvnRemoteConfig source;
	private final BranchBinding branch;

	public BranchMapping(
			@NotNull SvnRemoteConfig source,
			@NotNull BranchBinding branch) {
		this.source = source;
		this.branch = branch;
	}

	@NotNull
	public SvnRemoteConfig getSource() {
		return source;
	}

	@NotNull
	public BranchBinding getBranch() {
		return branch;
	}
}
