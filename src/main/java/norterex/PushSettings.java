/*
 * Remembers the last push target name through the BranchSelector interface and persists it under
 * "lastPushTo". The name is null until set, and readFrom resets it to null when the key is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PushSettings
        implements BranchSelector, Persistable {

    private String lastPushTo;

    @Override
    public String getSelectedName() {
        return this.lastPushTo;
    }

    @Override
    public void setSelectedName(String paramString) {
        this.lastPushTo = paramString;
    }

    @Override
    public void writeTo(@NotNull ValueWriter paramValueWriter) {
        if (paramValueWriter == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        // Nothing is written while no target is remembered, which readFrom then reads back as
        // null.
        if (this.lastPushTo != null) {
            paramValueWriter.putString("lastPushTo", this.lastPushTo);
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader paramValueReader)
            throws DataException {
        if (paramValueReader == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        this.lastPushTo = paramValueReader.getString("lastPushTo", null);
    }
}
