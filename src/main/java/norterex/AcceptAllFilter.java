/*
 * Provides a ref filter whose matches method accepts every change status and ignores the stored
 * selection.
 */
package norterex;

class AcceptAllFilter implements RefFilter {

    final Selection selection;

    AcceptAllFilter(Selection selection1) {
        selection = selection1;
    }

    public boolean matches(ChangeStatus change) {
        return true;
    }
}
