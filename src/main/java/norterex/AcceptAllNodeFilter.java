/*
 * Node filter that accepts every object, so nothing is filtered out.
 */
package norterex;

class AcceptAllNodeFilter extends NodeFilterSorter {
    @Override
    protected boolean accepts(Object obj) {
        return true;
    }
}
