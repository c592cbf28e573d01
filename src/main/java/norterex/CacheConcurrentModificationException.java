/*
 * Checked IOException subtype with a message, thrown when saving the node cache.
 */
package norterex;

import java.io.IOException;

public class CacheConcurrentModificationException extends IOException {
    public CacheConcurrentModificationException(String message) {
        super(message);
    }
}
