package norterex;

class RefLookupAdapter extends Lookup {

	RefLookupAdapter(GraphModel owner, LogRefs lookup) {
		this.owner = owner;
		this.lookup = lookup;
	}

	public RootAnchorPair resolve(BranchNode node) {
		// Branches that are not shown resolve as if no branch were given.
		if(node != null && !GraphLogModel.isLogSupported(node.getRepository())) {
			node = null;
		}
		// The current commit of the new state is the root added without a ref, in place of the old
		// one, which a rewrite may have dropped.
		if (node != null && node.getHead() != null) {
			this.lookup.addRootSilently(node.getHead());
		}

		return this.lookup.computeFor(node);
	}

	@Override
	public boolean isReady() {
		// Ready only once the lookup includes commits.
		return this.lookup.includesCommits();
	}

	@Override
	public RootAnchorPair resolve(Object node) {
		return resolve((BranchNode) node);
	}

	final LogRefs lookup;
	final GraphModel owner;
}
