/*
 * A named list of attribute entries that renders to text or bytes, one line per entry. The entries
 * list is live, so filters such as PathFilter3 remove entries from it directly.
 */
package norterex;

import lombok.SneakyThrows;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public abstract class Section {
    protected final String name;
    protected final List entries;

    protected Section() {
        // The no-argument constructor names the section with the empty string.
        this("");
    }

    protected Section(@NotNull String name) {
        this.entries = new ArrayList();
        this.name = name;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        Iterator it = this.entries.iterator();

        while (it.hasNext()) {
            IgnoreFileBase entry = (IgnoreFileBase) it.next();
            sb.append(entry);
            sb.append('\n');
        }

        return sb.toString();
    }

    @SneakyThrows
    public byte[] toBytes(PathEncoder encoder) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        Iterator it = this.entries.iterator();

        while (it.hasNext()) {
            IgnoreFileBase entry = (IgnoreFileBase) it.next();

            try {
                // An IOException from an entry is wrapped with GitException.wrap; SneakyThrows
                // lets any checked exception from the body escape undeclared.
                baos.write(entry.getBytes(encoder));
            } catch (IOException e) {
                throw GitException.wrap(e);
            }

            // Byte 10 is the newline, so every entry, including the last, ends with one; with no
            // entries the result is an empty array.
            baos.write(10);
        }

        return baos.toByteArray();
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    public List getEntries() {
        return this.entries;
    }

    public void addEntry(IgnoreFileBase entry) {
        this.entries.add(entry);
    }
}
