/*
 * Value object for one repository ref: its type, name, target revision and an index. Equality and
 * hashing cover all four fields.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RefEntry {
    private final RefType type;
    private final RefName name;
    private final TextSource2 revision;
    private final int index;

    public RefEntry(@NotNull RefType type, @NotNull RefName name, @NotNull TextSource2 revision, int index) {
        this.type = type;
        this.name = name;
        this.revision = revision;
        this.index = index;
    }

    public String toString() {
        // The type prints as its enum constant name, for example "[tag_local]" followed by the
        // name's string form.
        return "[" + this.type + "]" + this.name;
    }

    public int hashCode() {
        // Combines the field hashes with the index by XOR. Equal entries always hash alike because
        // equals compares the same four fields.
        return this.type.hashCode() ^ this.name.hashCode() ^ this.revision.hashCode() ^ this.index;
    }

    public boolean equals(Object obj) {
        // Requires the exact class, so an instance of a subclass never equals a RefEntry.
        if (obj == null || obj.getClass() != RefEntry.class) {
            return false;
        }
        RefEntry e = (RefEntry) obj;
        return Objects.equals(this.type, e.type) && Objects.equals(this.name, e.name) && Objects.equals(this.revision, e.revision) && this.index == e.index;
    }

    @NotNull
    public RefType getType() {
        RefType refType = this.type;
        return refType;
    }

    @NotNull
    public RefName getName() {
        RefName refName = this.name;
        return refName;
    }

    /**
     * Whether the ref is a tag, global or local.
     */
    public boolean isTag() {
        return this.type == RefType.tag_global || this.type == RefType.tag_local;
    }

    @NotNull
    public TextSource2 getRevision() {
        TextSource2 textSrc = this.revision;
        return textSrc;
    }
}
