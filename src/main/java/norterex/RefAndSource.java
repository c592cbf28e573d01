/*
 * Immutable pair of a BranchBinding and a VcsType, read through package-visible fields.
 */
package norterex;

class RefAndSource {
	final BranchBinding ref;
	final VcsType source;

	RefAndSource(BranchBinding ref, VcsType source) {
		this.ref = ref;
		this.source = source;
	}
}
