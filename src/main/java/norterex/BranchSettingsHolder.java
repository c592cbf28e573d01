/*
 * Bundles the fetch options with the identity resolver they go with. createDefault pairs fresh
 * default FetchSettings with IdentityResolver.NULL_RESOLVER. copy duplicates the settings through
 * FetchSettings.copy and shares the same resolver instance, so setters called on the copy's
 * settings leave this holder unchanged.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class BranchSettingsHolder {
    private final FetchSettings settings;
    private final IdentityResolver location;

    public static BranchSettingsHolder createDefault() {
        return new BranchSettingsHolder(new FetchSettings(), IdentityResolver.NULL_RESOLVER);
    }

    public BranchSettingsHolder(@NotNull FetchSettings settings, @NotNull IdentityResolver location) {
        this.settings = settings;
        this.location = location;
    }

    @NotNull
    public FetchSettings getSettings() {
        return this.settings;
    }

    @NotNull
    public IdentityResolver getLocation() {
        return this.location;
    }

    public BranchSettingsHolder copy() {
        return new BranchSettingsHolder(this.settings.copy(), this.location);
    }
}
