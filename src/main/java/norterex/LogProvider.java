package norterex;

/**
 * Lookup backed by a RefGroupProvider: resolve casts its argument to GraphSource and computes its
 * RootAnchorPair, and readiness follows whether the provider has a head.
 */
final class LogProvider extends Lookup {

    final RefGroupProvider logModel;

    LogProvider(RefGroupProvider logModel) {
        this.logModel = logModel;
    }

    public RootAnchorPair getLog(GraphSource param) {
        return logModel.computeFor(param);
    }

    @Override
    public boolean isReady() {
        return logModel.hasHead();
    }

    @Override
    public RootAnchorPair resolve(Object param1) {
        return getLog((GraphSource)param1);
    }
}
