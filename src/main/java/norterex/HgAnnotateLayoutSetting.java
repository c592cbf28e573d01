/*
 * Exposes the hg annotate layout string held in a UiSettings object. load and save go straight to
 * its hgAnnotateLayout field, so every wrapper over the same settings shares one value.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class HgAnnotateLayoutSetting extends AnnotateLayoutBase {

	final UiSettings uiSettings;

	HgAnnotateLayoutSetting(UiSettings settings) {
		super(null);
		this.uiSettings = settings;
	}

	@Override
	public String load() {
		return this.uiSettings.hgAnnotateLayout;
	}

	@Override
	public void save(@NotNull String layout) {
		if (layout == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		} else {
			this.uiSettings.hgAnnotateLayout = layout;
		}
	}

	/**
	 * Each call builds a new lookup through UiSettings.getStatusSource.
	 */
	@Override @NotNull
	public RangeLookup getFilter() {
		RangeLookup statusSource = this.uiSettings.getStatusSource();
		if (statusSource != null) {
			return statusSource;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}
}
