/*
 * Orders commit ref providers by their ref's title; keyOf casts each item to CommitRefProvider, so
 * items of any other type throw ClassCastException.
 */
package norterex;

class CommitRefComparator extends NaturalKeyComparator {
    final FindObjectBase host;

    CommitRefComparator(FindObjectBase host) {
        this.host = host;
    }

    protected String nameOf(CommitRefProvider provider) {
        return provider.getRef().getTitle();
    }

    protected String keyOf(Object item) {
        return this.nameOf((CommitRefProvider) item);
    }
}
