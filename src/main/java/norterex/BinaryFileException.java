/*
 * IOException signalling that a file was judged binary, carrying the InvalidCharacterInfo that
 * tells which character or line length caused it.
 */
package norterex;

import java.io.File;
import java.io.IOException;

public final class BinaryFileException extends IOException {
    private final File file;
    private final InvalidCharacterInfo info;

    public BinaryFileException(final File file, final InvalidCharacterInfo info) {
        super(file + " seems to be a binary file.");
        this.file = file;
        this.info = info;
    }

    public InvalidCharacterInfo getInfo() {
        return this.info;
    }
}
