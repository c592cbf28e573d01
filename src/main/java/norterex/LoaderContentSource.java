/*
 * Content source backed by a JGit object loader; each call opens a new object stream and closes it
 * before returning.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;

class LoaderContentSource implements SizedContentSource {

    final ObjectLoader loader;
    final StatusScanner database;

    LoaderContentSource(StatusScanner database, ObjectLoader loader) {
        this.database = database;
        this.loader = loader;
    }

    @Override
    public long getSize() throws IOException {
        // The size is found by reading the whole stream and counting its bytes, so each call costs
        // a full pass over the object.
        try (ObjectStream inputStream = loader.openStream()) {
            return FileUtils2.countBytes(inputStream);
        }
    }

    @Override
    public Object read(StreamConsumer3 consumer) throws IOException {
        try (ObjectStream inputStream = loader.openStream()) {
            return consumer.consume(inputStream);
        }
    }
}
