/*
 * Reads, writes and hashes a text manifest: header lines of "key: value", a line reading content,
 * then the body. The header holds an optional change id, a comma-separated replaces list and
 * further metadata with escaped values. computeDigest hashes exactly what write emits, and
 * createMerged uses those digests to record which manifests a merged one supersedes.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ManifestFile {
    private final ChangeId id;
    private final List replaces;
    private final Map metadata;
    private final String content;
    
    public static ManifestFile read(@NotNull InputStream stream) {
        try {
            HashMap metadata = new HashMap();
            ByteArrayOutputStream line = new ByteArrayOutputStream();

            int value;
            // Reads one byte at a time and splits on byte 10, the newline; a carriage return
            // before it stays in the line text.
            for(value = stream.read(); value != -1; value = stream.read()) {
                if (value == 10) {
                    String text = new String(line.toByteArray(), "UTF-8");
                    // The first line equal to content ends the header. If the stream ends first, a
                    // trailing partial line is dropped and the body is empty.
                    if (text.equals("content")) {
                        break;
                    }

                    int separator = text.indexOf(": ");
                    // Lines without ": " are skipped; the split is at the first ": ", so "a: b: c"
                    // gives key a and value "b: c", and a repeated key keeps its last value.
                    if (separator == -1) {
                        line = new ByteArrayOutputStream();
                    } else {
                        metadata.put(text.substring(0, separator), unescape(text.substring(separator + 2, text.length())));
                        line = new ByteArrayOutputStream();
                    }
                } else {
                    line.write(value);
                }
            }

            String idText = (String)metadata.remove("id");
            // An id that ChangeId.parse rejects becomes null rather than an error.
            ChangeId id = idText != null ? ChangeId.parse(idText) : null;
            String replacesText = (String)metadata.remove("replaces");
            List replaces = replacesText != null ? TextUtils.splitWithDelimiters(replacesText, ",", false) : Collections.emptyList();
            // The size guard keeps set from being called on the immutable Collections.emptyList()
            // used when there is no replaces header.
            if (replaces.size() > 0) {
                for(value = 0; value < replaces.size(); ++value) {
                    replaces.set(value, ((String)replaces.get(value)).trim());
                }
            }

            // Whatever remains of the stream is the body, decoded as UTF-8 without unescaping.
            String content = new String(FileUtils2.readAllBytes(stream), "UTF-8");
            return new ManifestFile(id, replaces, content, metadata);
        } catch (Throwable thrown) {
            // sneakyThrow rethrows checked exceptions such as IOException unwrapped; the throw
            // keyword only tells the compiler this path does not return.
            throw sneakyThrow(thrown);
        }
    }
    
    public static void write(@NotNull ManifestFile manifest, @NotNull OutputStream stream) throws IOException {
        // Output order is fixed as id, replaces, metadata, then the content marker, so the same
        // fields always give the same bytes and the same digest.
        if (manifest.id != null) {
            writeString("id: " + manifest.id.getKey() + "\n", stream);
        }

        List replaces = manifest.replaces;
        if (replaces.size() > 0) {
            StringBuilder builder = new StringBuilder();

            Iterator iterator = replaces.iterator();
            while(iterator.hasNext()) {
                builder.append((String)iterator.next());
                if (iterator.hasNext()) {
                    builder.append(",");
                }
            }

            writeString("replaces: " + builder.toString() + "\n", stream);
        }

        Map metadata = manifest.metadata;
        if (metadata != null) {
            // Keys go through naturalSortedCopy so the order does not follow HashMap iteration;
            // values are escaped so a newline inside one cannot end its line early.
            List keys = CollectionUtils.naturalSortedCopy(metadata.keySet());
            Iterator keyIterator = keys.iterator();

            while(keyIterator.hasNext()) {
                String key = (String)keyIterator.next();
                String value = (String)metadata.get(key);
                if (value != null) {
                    String escaped = escape(value);
                    writeString(key + ": " + escaped + "\n", stream);
                }
            }
        }

        // The body is written unescaped after the marker; read accepts this because it takes the
        // rest of the stream as body.
        writeString("content\n", stream);
        stream.write(manifest.getContent().getBytes("UTF-8"));
    }
    
    /**
     * Hashes the exact bytes write produces and returns the hex name; the id line is part of them,
     * so manifests differing only in id get different digests.
     */
    public static String computeDigest(@NotNull ManifestFile manifest) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();

        try {
            write(manifest, stream);
        } catch (IOException e) {
            throw new RegistrationException(e);
        }

        byte[] bytes = stream.toByteArray();
        MessageDigest digest = Constants.newMessageDigest();
        digest.update(bytes);
        ObjectId objectId = ObjectId.fromRaw(digest.digest());
        return objectId.getName();
    }

    static ManifestFile create(@NotNull ChangeId id, @NotNull String content, @Nullable Map metadata) {
        return new ManifestFile(id, Collections.emptyList(), content, metadata);
    }

    static ManifestFile createMerged(@NotNull ChangeId id, @NotNull String content, @Nullable Map metadata, @NotNull Collection merged) {
        // Gathers each merged manifest's own replaces plus its digest, so merges accumulate every
        // earlier digest; the set drops duplicates. Example: merging A, which replaces x, with B,
        // which replaces nothing, yields x, digest(A) and digest(B), sorted.
        HashSet replaced = new HashSet();
        Iterator iterator = merged.iterator();

        while(iterator.hasNext()) {
            ManifestFile manifest = (ManifestFile)iterator.next();
            replaced.addAll(manifest.replaces);
            replaced.add(computeDigest(manifest));
        }

        return new ManifestFile(id, CollectionUtils.naturalSortedCopy(replaced), content, metadata);
    }

    private ManifestFile(@Nullable ChangeId id, @NotNull List replaces, @NotNull String content, @Nullable Map metadata) {
        // Copies the caller's map so later changes to it do not reach this manifest; replaces,
        // however, is stored as passed.
        HashMap copy = metadata != null ? new HashMap(metadata) : null;
        if (copy != null) {
            // entries without a value are dropped
            Iterator iterator = copy.keySet().iterator();
            while(iterator.hasNext()) {
                if (copy.get((String)iterator.next()) == null) {
                    iterator.remove();
                }
            }

            // An empty map is stored as null, so no metadata and empty metadata hash, compare and
            // serialize alike.
            if (copy.isEmpty()) {
                copy = null;
            }

            if (copy != null) {
                Set keys = copy.keySet();
                // Reserved by the format: a header line "content: x" leaves the key content in the
                // map read builds and fails this check.
                Assertions.check(!keys.contains("replaces"));
                Assertions.check(!keys.contains("content"));
            }
        }

        this.id = id;
        this.replaces = replaces;
        this.metadata = copy;
        this.content = content;
    }

    public String toString() {
        return this.content;
    }

    public int hashCode() {
        // The id takes no part in hashCode or equals, so manifests differing only in id compare
        // equal.
        return this.replaces.hashCode() ^ (this.metadata != null ? this.metadata.hashCode() : 0) ^ this.content.hashCode();
    }

    public boolean equals(Object other) {
        if (other != null && other.getClass() == this.getClass()) {
            ManifestFile manifest = (ManifestFile)other;
            return Objects.equals(this.replaces, manifest.replaces) && Objects.equals(this.metadata, manifest.metadata) && Objects.equals(this.content, manifest.content);
        } else {
            return false;
        }
    }

    @NotNull
    public Set getMetadataKeys() {
        Set keys = this.metadata != null ? Collections.unmodifiableSet(this.metadata.keySet()) : Collections.emptySet();
        return keys;
    }

    @Nullable
    public String getMetadata(@NotNull String key) {
        return this.metadata != null ? (String)this.metadata.get(key) : null;
    }

    @NotNull
    public List getReplaces() {
        List list = Collections.unmodifiableList(this.replaces);
        return list;
    }

    @NotNull
    public String getContent() {
        String text = this.content;
        return text;
    }

    static String escape(String text) {
        // Backslashes are doubled first, so those added for \r and \n are not doubled again; a,
        // newline, b becomes a, backslash, n, b.
        return text.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
    }

    static String unescape(String text) {
        // single pass, so an escaped backslash is never read as the start of another escape
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A backslash followed by any other character, or standing last, is kept as a literal
            // backslash.
            if (c == '\\' && i + 1 < text.length()) {
                char next = text.charAt(i + 1);
                if (next == 'n' || next == 'r' || next == '\\') {
                    builder.append(next == 'n' ? '\n' : next == 'r' ? '\r' : '\\');
                    i++;
                    continue;
                }
            }
            builder.append(c);
        }
        return builder.toString();
    }

    private static void writeString(String text, OutputStream stream) throws IOException {
        stream.write(text.getBytes("UTF-8"));
    }

    // rethrows any exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
