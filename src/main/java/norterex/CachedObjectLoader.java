/*
 * Serves one blob's content to JGit, reading it through a BlobIdComputer only on first use and
 * keeping the bytes afterwards. getSize, getCachedBytes and openStream each call load first, so
 * whichever is called first performs the read and later calls reuse the same array.
 */
package norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectLoader;
import org.eclipse.jgit.lib.ObjectStream;

class CachedObjectLoader extends ObjectLoader {

    private final BlobIdComputer source;

    private final BlobSource objectKey;

    private byte[] bytes;


    public CachedObjectLoader(BlobSource objectKey, BlobIdComputer source) {
        super();

        this.source = source;
        this.objectKey = objectKey;
    }


    @Override
    public int getType() {
        return Constants.OBJ_BLOB;
    }

    @Override
    public long getSize() {
        load();

        // The size is the length of the loaded array, so asking for it forces a full read.
        return bytes.length;
    }

    @Override
    public byte[] getCachedBytes() {
        load();

        return bytes;
    }

    @Override
    public ObjectStream openStream() {
        load();

        // The stream wraps the cached array, so every call yields a fresh stream over the same
        // bytes.
        return new ObjectStream.Filter(Constants.OBJ_BLOB, bytes.length, new ByteArrayInputStream(bytes));
    }


    // Reads the content once; failures leave an empty array.
    private void load() {
        if (bytes != null) {
            return;
        }

        try {
            if (false) throw (NorteRexException) null;
            // The consumer reads the whole input into one array; a null result is treated like an
            // empty blob.
            bytes = (byte[]) source.filterAndConsume(objectKey, null, CancelFlag.DUMMY, (in, cancelFlag) -> FileUtils2.readAllBytes(in), null);
            if (bytes == null) {
                bytes = new byte[0];
            }
        }
        catch (IOException | NorteRexException ex) {
            StatusCacheHolder.LOG.error(ex.getMessage(), ex);

            bytes = new byte[0];
        }
    }

}
