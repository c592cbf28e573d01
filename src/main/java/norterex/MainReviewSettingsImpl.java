/*
 * In-memory holder for the two perspective strings and the default-tab flag. It can be written to
 * and read from key/value storage under keys built from the prefix plus ".main", ".review" and
 * ".mainIsDefault", so the prefix "ui.tabs" uses "ui.tabs.main".
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class MainReviewSettingsImpl implements MainReviewSettings {
    private String main;
    private String review;
    /**
     * Main is the default tab until it is set otherwise.
     */
    private boolean mainIsDefault = true;

    @Override
    public String getMain() {
        return main;
    }

    @Override
    public void setMain(String main) {
        this.main = main;
    }

    @Override
    public String getReview() {
        return review;
    }

    @Override
    public void setReview(String review) {
        this.review = review;
    }

    @Override
    public boolean isMainDefault() {
        return mainIsDefault;
    }

    @Override
    public void setMainDefault(boolean isMain) {
        this.mainIsDefault = isMain;
    }

    public void saveTo(@NotNull String prefix, @NotNull ValueWriter writer) {
        writer.putString(prefix + ".main", main);
        writer.putString(prefix + ".review", review);
        writer.putBoolean(prefix + ".mainIsDefault", mainIsDefault);
    }

    public void loadFrom(@NotNull String prefix, @NotNull ValueReader reader) throws DataException {
        // The strings fall back to null, replacing any earlier value, while the flag falls back to
        // its current value.
        main = reader.getString(prefix + ".main", null);
        review = reader.getString(prefix + ".review", null);
        mainIsDefault = reader.getBoolean(prefix + ".mainIsDefault", mainIsDefault);
    }
}
