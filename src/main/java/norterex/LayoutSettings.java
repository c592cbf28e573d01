/*
 * Persistable holder for the chosen merge layout. The layout starts at MergeLayout.DEFAULT and is
 * written and read as an enum value under the key sLayout.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LayoutSettings implements Persistable {
    private MergeLayout layout = MergeLayout.DEFAULT;

    public MergeLayout getLayout() {
        return this.layout;
    }

    public void setLayout(MergeLayout paramLayout) {
        this.layout = paramLayout;
    }

    @Override
    public void writeTo(@NotNull ValueWriter paramValueWriter) {
        // The key sLayout must match the one readFrom uses.
        SettingsCodec.writeEnumValue(paramValueWriter, "sLayout", this.layout);
    }

    @Nullable
    public static LayoutSettings load(@NotNull ValueReader paramValueReader, @NotNull String paramString)
            throws DataException {
        // Returns null when the reader yields the null default passed here, and also when the
        // stored object is a Persistable of another type, because instanceof is false for both.
        Persistable localPersistable = paramValueReader.getPersistable(paramString, (Persistable) null);
        if (!(localPersistable instanceof LayoutSettings))
            return null;
        return (LayoutSettings) localPersistable;
    }

    @Override
    public void readFrom(@NotNull ValueReader paramValueReader)
            throws DataException {
        // The current layout is passed as the fallback value, so a fresh instance falls back to
        // MergeLayout.DEFAULT.
        this.layout = ((MergeLayout) SettingsCodec.readEnumValueOfClass(paramValueReader, "sLayout", this.layout, MergeLayout.class));
    }
}
