/*
 * Presents one RangeLookup over two separate sources: the three get overloads forward to the
 * WindowStateProvider, and getSettings forwards to the SettingsLookup. Each method rejects a null
 * id with IllegalArgumentException before delegating. The get overloads also turn a null
 * WindowState from the provider into an IllegalStateException, so callers never receive null from
 * them.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Uses a WindowStateProvider and a SettingsLookup to implement a RangeLookup, by delegating all methods.
 */

public final class DelegatingRangeLookup implements RangeLookup
{
    private final WindowStateProvider rangeSource;
    private final SettingsLookup      entrySource;

    public DelegatingRangeLookup(WindowStateProvider rangeSource, SettingsLookup entrySource)
    {
        this.rangeSource = rangeSource;
        this.entrySource = entrySource;
    }

    @NotNull
    @Override
    public WindowState get(@NotNull String id)
    {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // A null from the provider becomes an IllegalStateException below, so the @NotNull return
        // holds whatever the provider does.
        final WindowState tr = rangeSource.get(id);
        if (tr == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return tr;
    }

    @NotNull
    @Override
    public WindowState get(@NotNull String id, int defaultValue)
    {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final WindowState tr = rangeSource.get(id, defaultValue);
        if (tr == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return tr;
    }

    @NotNull
    @Override
    public WindowState get(@NotNull String id, int min, int max)
    {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // The min and max bounds are passed through unchanged; any clamping or checking of them is
        // left to the provider.
        final WindowState tr = rangeSource.get(id, min, max);
        if (tr == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return tr;
    }

    @Override
    public ColumnSettings getSettings(@NotNull String id)
    {
        if (id == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        // Unlike the get overloads, the result is returned as is, so this method returns null
        // whenever the settings source does.
        return entrySource.getSettings(id);
    }
}
