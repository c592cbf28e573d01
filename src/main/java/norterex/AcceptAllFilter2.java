package norterex;

/**
 * Filter that keeps every node.
 */
class AcceptAllFilter2 extends NodeFilterSorter {
    @Override
    protected boolean accepts(Object obj) {
        return true;
    }
}
