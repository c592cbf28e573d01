/*
 * Pairs a watched directory with the factory that yields its trigger directory; toString prints
 * both, separated by a space.
 */
package norterex;

import java.io.File;

final class WatchEntry {
    public final File root;
    public final ObjectFactory triggerFactory;

    WatchEntry(File root, ObjectFactory triggerFactory) {
        this.root = root;
        this.triggerFactory = triggerFactory;
    }

    @Override
    public String toString() {
        return this.root + " " + this.triggerFactory;
    }
}
