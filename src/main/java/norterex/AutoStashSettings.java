/*
 * Holds two on/off options for automatic stashing and stores them through the
 * ValueWriter/ValueReader pair under fixed keys. Reading restores both fields in place, and each
 * falls back to false when its key is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class AutoStashSettings implements Persistable {

    private boolean stashAutomatically;
    private boolean includeUntrackedFiles;

    public boolean getStashAutomatically() {
        return stashAutomatically;
    }

    public void setStashAutomatically(boolean value) {
        stashAutomatically = value;
    }

    public boolean getIncludeUntrackedFiles() {
        return includeUntrackedFiles;
    }

    public void setIncludeUntrackedFiles(boolean value) {
        includeUntrackedFiles = value;
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) {
        writer.putBoolean("stashAutomatically", stashAutomatically);
        writer.putBoolean("includeUntrackedFiles", includeUntrackedFiles);
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        stashAutomatically = reader.getBoolean("stashAutomatically", false);
        // The inner lookup supplies the default, so data holding only "addUntracked" still sets
        // this field. For example, stored data with addUntracked=true and no includeUntrackedFiles
        // reads back as true. With neither key present, the field is false.
        includeUntrackedFiles = reader.getBoolean("includeUntrackedFiles",
                reader.getBoolean("addUntracked", false));
    }
}
