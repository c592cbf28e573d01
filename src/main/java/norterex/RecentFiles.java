/*
 * Keeps a most-recent-first list of files and persists it under a settings section. listEntries
 * returns display paths with the home directory shortened by a tilde prefix. It puts the current
 * path first and skips files that no longer exist.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public abstract class RecentFiles {
    private final List files = new ArrayList();
    /**
     * The default of 3 is used until load reads a stored value.
     */
    private int maxCount = 3;

    protected RecentFiles() {
        super();
    }

    protected List listEntries(@Nullable File path) {
        List result = new ArrayList(this.files.size());
        PathPrefixMap prefixMap = PathPrefixMap.withTilde();

        if (path != null) {
            // The current path is listed even if it does not exist; the check below applies only
            // to stored files.
            result.add(prefixMap.toLocalPath(path.getAbsolutePath()));
        }

        Iterator it = this.files.iterator();

        while (it.hasNext()) {
            File file = (File) it.next();
            // Skipping the file equal to path prevents it from appearing twice.
            if (!file.equals(path)) {
                if (file.exists()) {
                    result.add(prefixMap.toLocalPath(file.getAbsolutePath()));
                }
            }
        }

        return result;
    }

    protected void addFile(File file) {
        // Removing the file first moves an existing entry to the front instead of adding a
        // duplicate.
        this.files.remove(file);
        this.files.add(0, file);
    }

    protected void save(ValueWriter writer, String section) {
        // The stored count is capped at maxCount.
        int size = Math.min(this.files.size(), this.maxCount);

        writer.putInt(section + ".maxCount", this.maxCount);
        writer.putInt(section + ".count", size);

        int i = 0;
        Iterator it = this.files.iterator();

        while (it.hasNext()) {
            File file = (File) it.next();
            SettingsCodec.writeFile(writer, section + "." + i, file);
            i++;
        }
    }

    protected void load(ValueReader reader, String section)
            throws DataException {
        this.files.clear();
        // The stored maximum is raised to at least 1, so a stored 0 becomes 1.
        this.maxCount = Math.max(1, reader.getInt(section + ".maxCount", this.maxCount));

        int count = reader.getInt(section + ".count", 0);

        for (int i = 0; i < count; i++) {
            File file = SettingsCodec.readFile(reader, section + "." + i, (File) null);
            // Entries that read back as null are skipped, so the list may end up shorter than
            // count.
            if (file != null) {
                this.files.add(file);
            }
        }
    }
}
