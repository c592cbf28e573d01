package norterex;

/**
 * Resolves graph sources to root/anchor pairs through the owning view's ref group provider, and
 * reports ready only once that provider has a head.
 */
class GraphNodeFactory extends Lookup {

    final GraphTreeView owner;

    GraphNodeFactory(GraphTreeView owner) {
        this.owner = owner;
    }

    public RootAnchorPair nodeFor(GraphSource source) {
        return owner.nodeSource.computeFor(source);
    }

    @Override
    public boolean isReady() {
        return owner.nodeSource.hasHead();
    }

    @Override
    public RootAnchorPair resolve(Object source) {
        return nodeFor((GraphSource) source);
    }
}
