package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Name of a Mercurial branch, bookmark or tag as the repository reports it. Mercurial names have
 * no namespace prefix, so the short, full and display forms are the name itself.
 */
public final class RefName implements TitledEntry, MergeInfo {
    /**
     * The empty name, used where a ref has no name of its own (such as the working copy head).
     */
    public static final RefName EMPTY = new RefName("");

    private final String name;

    public RefName(@NotNull String name) {
        this.name = name;
    }

    @NotNull
    public String getName() {
        return this.name;
    }

    @NotNull
    public String getShortName() {
        return this.name;
    }

    @NotNull
    public String getFullName() {
        return this.name;
    }

    @NotNull
    public String getDisplayName() {
        return this.name;
    }

    @Override
    @NotNull
    public String getTitle() {
        return this.name;
    }

    @Override
    @NotNull
    public String getPath() {
        return this.name;
    }

    @Override
    @NotNull
    public String getLabel() {
        return this.name;
    }

    @Override
    public String toString() {
        return this.name;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Names compare exactly: Mercurial branch and bookmark names are case-sensitive.
        return obj instanceof RefName && this.name.equals(((RefName) obj).name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
