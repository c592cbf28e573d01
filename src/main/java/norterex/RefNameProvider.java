package norterex;

/**
 * Sorts or keys ref providers by their ref name.
 */
class RefNameProvider extends NaturalKeyComparator {
    final FindObjectBase host;

    RefNameProvider(FindObjectBase host) {
        this.host = host;
    }

    protected String nameOf(CommitRefProvider provider) {
        return provider.getRef().getTitle();
    }

    protected String keyOf(Object item) {
        return this.nameOf((CommitRefProvider) item);
    }
}
