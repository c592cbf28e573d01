/*
 * Stores pull options behind the RemotePushView interface under generic method names. isForced
 * returns the update flag, which defaults to true. isEnabled returns mergeNewHeads, which defaults
 * to false, and getSelection returns the last pull source. The three values persist under the keys
 * "update", "mergeNewHeads" and "lastPullFrom".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class PullSettings
        implements RemotePushView, Persistable {
    private boolean update = true;
    private boolean mergeNewHeads;
    private String lastPullFrom;

    @Override
    public boolean isForced() {
        return this.update;
    }

    @Override
    public boolean isEnabled() {
        return this.mergeNewHeads;
    }

    @Override
    public String getSelection() {
        return this.lastPullFrom;
    }

    @Override
    public void setFlags(boolean paramBoolean1, boolean paramBoolean2) {
        this.update = paramBoolean1;
        this.mergeNewHeads = paramBoolean2;
    }

    @Override
    public void setSelection(String paramString) {
        this.lastPullFrom = paramString;
    }

    @Override
    public void writeTo(@NotNull ValueWriter paramValueWriter) {
        if (paramValueWriter == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        paramValueWriter.putBoolean("update", this.update);
        paramValueWriter.putBoolean("mergeNewHeads", this.mergeNewHeads);
        // The key is left out when no source was ever chosen.
        if (this.lastPullFrom != null) {
            paramValueWriter.putString("lastPullFrom", this.lastPullFrom);
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader paramValueReader)
            throws DataException {
        if (paramValueReader == null) {
            throw new IllegalArgumentException(
                    String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"0"}));
        }
        // A missing boolean key keeps the current value, so defaults survive old or partial data.
        this.update = paramValueReader.getBoolean("update", this.update);
        this.mergeNewHeads = paramValueReader.getBoolean("mergeNewHeads", this.mergeNewHeads);
        // The fallback here is null, not the current value, so a missing key clears any earlier
        // source.
        this.lastPullFrom = paramValueReader.getString("lastPullFrom", null);
    }
}
