package norterex;

import java.io.InputStream;

/**
 * Indexed entries; valid indices are presumably from 0 up to getCount().
 */
public interface Archive
{
    int getCount();

    int getDepth();

    /**
     * Returns the metadata for the entry at index.
     * @param i the index of the entry to return
     * @return metadata for the entry
     */
    public GitTreeEntry getEntry(int i);

    /**
     * Returns the object at given index.
     * @param i the index of the entry to return
     * @return the object
     */
    public Element getObject(int i);

    /**
     * Returns a stream for the entry at given index.
     * @param i the index of the entry to return
     * @return the stream of the entry
     */
    public InputStream openStream(int i);

    public String getName();
}
