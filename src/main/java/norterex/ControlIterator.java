/*
 * Walks the controls of a collection of layout cells as one flat sequence, cell after cell,
 * through each cell's componentIterator. The inner iterator is moved on eagerly, so hasNext only
 * has to ask it.
 */
package norterex;

import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.eclipse.swt.widgets.Control;

class ControlIterator implements Iterator {
    private final Iterator outer;
    private Iterator inner;

    ControlIterator(Collection items) {
        this.outer = items.iterator();
        // Positions on the first non-empty cell so that hasNext is right before any call to next.
        this.advance();
    }

    @Override
    public boolean hasNext() {
        return this.inner != null && this.inner.hasNext();
    }

    public Control nextControl() {
        if (this.inner == null) {
            throw new NoSuchElementException();
        }

        Control c = (Control) this.inner.next();
        if (!this.inner.hasNext()) {
            this.advance();
        }

        return c;
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    // Moves to the next cell that still has controls left.
    private void advance() {
        do {
            // Cleared first, so running out of cells leaves inner null, which hasNext and
            // nextControl read as the end.
            this.inner = null;
            if (!this.outer.hasNext()) {
                return;
            }

            LayoutCell next = (LayoutCell) this.outer.next();
            this.inner = next.componentIterator();
        } while (!this.inner.hasNext());
    }

    @Override
    public Object next() {
        return nextControl();
    }
}
