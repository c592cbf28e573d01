/*
 * Adapts a StringTokenizer to Iterator: next returns the following token, and remove is
 * unsupported.
 */
package norterex;

import java.util.Iterator;
import java.util.StringTokenizer;

final class TokenIterator implements Iterator {
    final StringTokenizer tokenizer;

    TokenIterator(StringTokenizer tokenizer) {
        this.tokenizer = tokenizer;
    }

    public boolean hasNext() {
        return this.tokenizer.hasMoreTokens();
    }

    public String nextToken() {
        return this.tokenizer.nextToken();
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * Past the last token, StringTokenizer throws NoSuchElementException.
     */
    public Object next() {
        return this.nextToken();
    }
}
