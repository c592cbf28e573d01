/*
 * Converts booleans and ints to and from the string store, falling back to the caller's default
 * whenever a stored string can't be read as that type.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Named settings kept as strings by a subclass, with typed accessors on top.
 */
public abstract class Settings {
    public abstract @Nullable String getString(@NotNull String name, @Nullable String defaultValue);

    public abstract void setString(@NotNull String name, @Nullable String value);

    protected Settings() {}

    /**
     * Only the exact lowercase strings count, so "TRUE" or "yes" yield defaultValue.
     */
    public final boolean getBoolean(@NotNull String name, boolean defaultValue) {
        String value = getString(name, null);

        if ("true".equals(value)) {
            return true;
        }
        if ("false".equals(value)) {
            return false;
        }

        return defaultValue;
    }

    public final void setBoolean(@NotNull String name, boolean value) {
        setString(name, value ? "true" : "false");
    }

    /**
     * A missing value or one Integer.parseInt rejects, such as "12a" or " 5", yields defaultValue.
     */
    public int getInt(@NotNull String name, int defaultValue) {
        String value = getString(name, null);

        try {
            return value != null ? Integer.parseInt(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void setInt(@NotNull String name, int value) {
        setString(name, Integer.toString(value));
    }

    /**
     * Removing stores null through setString, so the subclass decides what null means.
     */
    public void remove(@NotNull String name) {
        setString(name, null);
    }
}
