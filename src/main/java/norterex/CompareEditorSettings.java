/*
 * Holds the diff viewer's comparison options and turns them into persisted and applied forms. The
 * whitespace mode, case, line-separator, inner-trim and scroll bar options sit in holder objects
 * that callers can bind to directly, while the word-split mode and the two block options are plain
 * fields. Setters for the plain fields and for inner-trim refresh an EditorGroup only when the
 * value really changes. toOptions builds a DiffViewSettings, and applyTo pushes it plus the nested
 * text settings into a SettingsHost. writeTo and readFrom use matching fixed keys, and readFrom
 * treats each current value as the default for a missing key.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class CompareEditorSettings implements Persistable, SettingsConsumer {
    @NotNull
    public static CloneSession create(@NotNull CompareEditorSettings settings) {
        // The generated message names argument 0, the position of the settings parameter.
        if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Each call builds its own registry, so sessions created here share no registered
            // types.
            DefaultRegistry registry = new DefaultRegistry();
            // Adds the EditorSettings type and a factory for this class before the session sees
            // the registry.
            register(registry);

            // The session is handed the caller's settings object itself together with the registry
            // of its types.
            CloneSession session = new CloneSession(settings, registry);

            if (session == null) {
                throw new IllegalStateException(String.format("@NotNull method must not return null"));
            } else {
                return session;
            }
        }
    }

    /**
     * Fills a registry with the EditorSettings type and with a factory that builds a default
     * CompareEditorSettings under the name "CompareEditorSettings".
     */
    public static void register(DefaultRegistry registry) {
        EditorSettings.registerSettingsType(registry);
        // The factory uses the no-argument constructor, so a registry-built instance starts with
        // the constructor and field defaults.
        registry.register("CompareEditorSettings", CompareEditorSettings.class, () -> {
            return new CompareEditorSettings();
        });
    }

    /**
     * Keeps the whitespace ignore mode; SetWhitespaceIgnoreAction registers listeners on this
     * holder to track the mode.
     */
    private final ModeHolder whitespaceSettings = new ModeHolder();
    /**
     * Defaults: line separators ignored, case differences shown, equal inner-line ends trimmed and
     * the unified scroll bar visible.
     */
    private final ObservableBoolean ignoreLineSeparators = new ObservableBoolean(true);
    private final ObservableBoolean ignoreCaseChanges = new ObservableBoolean(false);
    private final ObservableBoolean trimInnerLineChanges = new ObservableBoolean(true);
    private final ObservableBoolean unifiedScrollBarVisible = new ObservableBoolean(true);
    /**
     * Null until getTextSettings creates it or readFrom replaces it.
     */
    private EditorSettings textSettings;
    /**
     * These three are plain fields with no observers; their setters refresh an EditorGroup
     * themselves.
     */
    private WordSplitMode innerLineComparisonType;
    private boolean splitLeadingAndTrailing;
    private boolean coalesceNearbyChangeBlocks;

    /**
     * Sets the plain-field defaults: alphanumeric word splitting, leading and trailing changes
     * kept in their block, and nearby blocks coalesced.
     */
    public CompareEditorSettings() {
        this.innerLineComparisonType = WordSplitMode.ALPHANUMERIC;
        this.splitLeadingAndTrailing = false;
        this.coalesceNearbyChangeBlocks = true;
    }

    @Override
    public void applyTo(@NotNull SettingsHost host) {
        // A null host is rejected before any option is applied, so nothing is half applied.
        if (host == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // Comparison options go first, then the nested text settings apply themselves to the
            // same host; getTextSettings creates defaults if none exist yet.
            host.apply(this.toOptions());
            this.getTextSettings().applyTo(host);
        }
    }

    /**
     * Builds a new snapshot on every call; the line-separator and scroll bar flags are not part of
     * it.
     */
    public DiffViewSettings toOptions() {
        return new DiffViewSettings(this.whitespaceSettings.getMode(), this.isIgnoreCaseChanges(), this.isTrimInnerLineChanges(), this.innerLineComparisonType, new CompareOptions(this.splitLeadingAndTrailing, this.coalesceNearbyChangeBlocks));
    }

    @NotNull
    public WordSplitMode getInnerLineComparisonType() {
        WordSplitMode mode = this.innerLineComparisonType;
        if (mode == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return mode;
        }
    }

    public void setInnerLineComparisonType(WordSplitMode innerLineComparisonType, EditorGroup group) {
        // Enum constants are compared by identity; the group is touched only when the value
        // differs, so it may be null for a call that changes nothing.
        if (innerLineComparisonType != this.innerLineComparisonType) {
            this.innerLineComparisonType = innerLineComparisonType;
            group.refresh();
        }
    }

    public boolean isSplitLeadingAndTrailing() {
        return this.splitLeadingAndTrailing;
    }

    public void setSplitLeadingAndTrailing(boolean split, EditorGroup group) {
        // Same change-only refresh rule as setInnerLineComparisonType.
        if (split != this.splitLeadingAndTrailing) {
            this.splitLeadingAndTrailing = split;
            group.refresh();
        }
    }

    public boolean isCoalesceNearbyChangeBlocks() {
        return this.coalesceNearbyChangeBlocks;
    }

    public void setCoalesceNearbyChangeBlocks(boolean coalesceEnabled, EditorGroup group) {
        // Same change-only refresh rule as setInnerLineComparisonType.
        if (coalesceEnabled != this.coalesceNearbyChangeBlocks) {
            this.coalesceNearbyChangeBlocks = coalesceEnabled;
            group.refresh();
        }
    }

    public boolean isIgnoreLineSeparators() {
        return this.ignoreLineSeparators.getValue();
    }

    public void setTrimInnerLineChanges(boolean trimInnerLineChanges, EditorGroup group) {
        // Reads through the holder, so an unchanged value causes neither a write nor a refresh.
        if (trimInnerLineChanges != this.isTrimInnerLineChanges()) {
            this.trimInnerLineChanges.setValue(trimInnerLineChanges);
            group.refresh();
        }
    }

    public boolean isTrimInnerLineChanges() {
        return this.trimInnerLineChanges.getValue();
    }

    private boolean isIgnoreCaseChanges() {
        return this.ignoreCaseChanges.getValue();
    }

    @NotNull
    public EditorSettings getTextSettings() {
        // Lazy creation means callers always receive an instance, even on a freshly constructed
        // object.
        if (this.textSettings == null) {
            this.textSettings = new EditorSettings();
        }

        EditorSettings editorSettings = this.textSettings;
        if (editorSettings == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return editorSettings;
        }
    }

    /**
     * Returns the holder itself rather than its value, so changes made through it are seen by
     * toOptions, writeTo and the getters.
     */
    @NotNull
    public ObservableBoolean getIgnoreLineSeparatorsOption() {
        ObservableBoolean option = this.ignoreLineSeparators;
        if (option == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return option;
        }
    }

    @NotNull
    public ObservableBoolean getIgnoreCaseOption() {
        ObservableBoolean option = this.ignoreCaseChanges;
        if (option == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return option;
        }
    }

    @NotNull
    public ObservableBoolean getUnifiedScrollBarOption() {
        ObservableBoolean option = this.unifiedScrollBarVisible;
        if (option == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return option;
        }
    }

    @NotNull
    public IgnoreMode getWhitespaceIgnoreType() {
        // Reads the mode from the shared holder, so it reflects changes made through
        // getWhitespaceSettings too.
        IgnoreMode mode = this.whitespaceSettings.getMode();
        if (mode == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return mode;
        }
    }

    /**
     * Writes into the holder instead of a field, so code observing the holder, such as
     * SetWhitespaceIgnoreAction, can follow the change.
     */
    public void setWhitespaceIgnoreType(@NotNull IgnoreMode whitespaceIgnoreType) {
        if (whitespaceIgnoreType == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            this.whitespaceSettings.setMode(whitespaceIgnoreType);
        }
    }

    @NotNull
    public ModeHolder getWhitespaceSettings() {
        ModeHolder holder = this.whitespaceSettings;
        if (holder == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return holder;
        }
    }

    @Override
    public void writeTo(@NotNull ValueWriter writer) throws DataException {
        if (writer == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // The text settings are stored as a nested entry under their own key.
            writer.putPersistable("textSettings", this.getTextSettings());
            writer.putBoolean("ignoreLineSeparators", this.isIgnoreLineSeparators());
            // Both enums are written through their own store helpers rather than as plain values.
            IgnoreMode.store(writer, "whitespaceIgnoreType", this.whitespaceSettings.getMode());
            writer.putBoolean("ignoreCaseChanges", this.isIgnoreCaseChanges());
            writer.putBoolean("trimInnerLineChanges", this.isTrimInnerLineChanges());
            writer.putBoolean("unifiedScrollBarVisibleOption", this.unifiedScrollBarVisible.getValue());
            WordSplitMode.saveSetting(writer, "innerLineComparisonType", this.innerLineComparisonType);
            writer.putBoolean("splitLeadingAndTrailingAdditionsAndRemovals", this.splitLeadingAndTrailing);
            writer.putBoolean("coalesceNearbyChangeBlocks", this.coalesceNearbyChangeBlocks);
        }
    }

    @Override
    public void readFrom(@NotNull ValueReader reader) throws DataException {
        if (reader == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        } else {
            // A null default leaves textSettings null when the nested entry is missing; the check
            // at the end of this method handles that case.
            this.textSettings = (EditorSettings)reader.getPersistable("textSettings", (Persistable)null);
            // Each value read passes the current value as default, so a missing key leaves the
            // object's present value in place.
            this.ignoreLineSeparators.setValue(reader.getBoolean("ignoreLineSeparators", this.isIgnoreLineSeparators()));
            // a set boolean "ignoreWhitespaces" key means ignore all whitespace
            if (reader.getBoolean("ignoreWhitespaces", false)) {
                this.whitespaceSettings.setMode(IgnoreMode.IGNORE_ALL);
            }

            // Runs after the "ignoreWhitespaces" check, so an explicit "whitespaceIgnoreType" key
            // overrides it; when only the boolean key is set, IGNORE_ALL becomes the default
            // passed here and is kept.
            this.whitespaceSettings.setMode(Assertions.checkNotNull(IgnoreMode.load(reader, "whitespaceIgnoreType", this.whitespaceSettings.getMode())));
            this.ignoreCaseChanges.setValue(reader.getBoolean("ignoreCaseChanges", this.isIgnoreCaseChanges()));
            this.trimInnerLineChanges.setValue(reader.getBoolean("trimInnerLineChanges", this.isTrimInnerLineChanges()));
            this.unifiedScrollBarVisible.setValue(reader.getBoolean("unifiedScrollBarVisibleOption", this.unifiedScrollBarVisible.getValue()));
            // Only the key "innerLineComparisonType" is used, so the stored name must not change.
            this.innerLineComparisonType = WordSplitMode.loadSetting(reader, "innerLineComparisonType", this.innerLineComparisonType);
            this.splitLeadingAndTrailing = reader.getBoolean("splitLeadingAndTrailingAdditionsAndRemovals", this.splitLeadingAndTrailing);
            this.coalesceNearbyChangeBlocks = reader.getBoolean("coalesceNearbyChangeBlocks", this.coalesceNearbyChangeBlocks);
            // without a nested "textSettings" entry, the text settings are read from this level
            if (this.textSettings == null) {
                // Reading the same reader again lets text-setting keys stored at this level fill
                // the new EditorSettings.
                this.textSettings = new EditorSettings();
                this.textSettings.readFrom(reader);
            }

        }
    }
}
