package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

/**
 * The colours of a diff view on a display: the theme colours of {@link ThemeColorCache} plus the
 * diff backgrounds of the current {@link ConflictColorSettings} (modified, added, removed, each
 * with its changed-section variant, and the conflict background). Each colour is rebuilt only when
 * its setting changes; {@link #dispose()} releases all of them.
 */
public final class DisplayColorScheme extends ThemeColorCache implements ColorScheme2 {
	private final ObjectSupplier<ConflictColorSettings> settings;
	private final ColorCacheSlot modifiedCache = new ColorCacheSlot(this);
	private final ColorCacheSlot modifiedSectionCache = new ColorCacheSlot(this);
	private final ColorCacheSlot addedCache = new ColorCacheSlot(this);
	private final ColorCacheSlot addedSectionCache = new ColorCacheSlot(this);
	private final ColorCacheSlot removedCache = new ColorCacheSlot(this);
	private final ColorCacheSlot removedSectionCache = new ColorCacheSlot(this);
	private final ColorCacheSlot conflictCache = new ColorCacheSlot(this);
	private final ColorCacheSlot conflictSectionCache = new ColorCacheSlot(this);
	private final ColorCacheSlot currentLineCache = new ColorCacheSlot(this);
	private final ColorCacheSlot editableCache = new ColorCacheSlot(this);
	private final ColorCacheSlot readOnlyCache = new ColorCacheSlot(this);

	private DisplayColorScheme(@NotNull ObjectSupplier<ConflictColorSettings> settings, @NotNull Display display) {
		super(settings::getObject, display);
		this.settings = settings;
	}

	@NotNull
	public static DisplayColorScheme create(@NotNull ObjectSupplier<ConflictColorSettings> settings, @NotNull Display display) {
		return new DisplayColorScheme(settings, display);
	}

	@NotNull
	private ConflictColorSettings getSettings() {
		return settings.getObject();
	}

	/** Background of modified lines. */
	@NotNull
	@Override
	public Color getBackgroundColor() {
		return modifiedCache.getColor(getSettings().getBackgroundModified(), false);
	}

	/** Background of the changed sections of modified lines. */
	@NotNull
	@Override
	public Color getModifiedSectionBackground() {
		return modifiedSectionCache.getColor(getSettings().getBackgroundModifiedCS(), false);
	}

	/** Background of added lines. */
	@NotNull
	@Override
	public Color getAddedLineBackground() {
		return addedCache.getColor(getSettings().getBackgroundAdded(), false);
	}

	/** Background of the changed sections of added lines. */
	@NotNull
	@Override
	public Color getAddedSectionBackground() {
		return addedSectionCache.getColor(getSettings().getBackgroundAddedCS(), false);
	}

	/** Background of removed lines. */
	@NotNull
	@Override
	public Color getRemovedLineBackground() {
		return removedCache.getColor(getSettings().getBackgroundRemoved(), false);
	}

	/** Background of the changed sections of removed lines. */
	@NotNull
	@Override
	public Color getHeaderColor() {
		return removedSectionCache.getColor(getSettings().getBackgroundRemovedCS(), false);
	}

	@NotNull
	@Override
	public Color getPrimaryBackground() {
		return conflictCache.getColor(getSettings().getBackgroundConflictColor(), false);
	}

	/**
	 * The conflict setting has no changed-section variant, so the highlighted parts get the
	 * darkened conflict background.
	 */
	@NotNull
	@Override
	public Color getPrimaryBackgroundHighlight() {
		return conflictSectionCache.getColor(getSettings().getBackgroundConflictColor(), true);
	}

	@Override
	public boolean isSpecialEnabled() {
		return getSettings().isHighlightCurrentLine();
	}

	@NotNull
	@Override
	public Color getSpecialColor() {
		return currentLineCache.getColor(getSettings().getBackgroundCurrentLine(), false);
	}

	@NotNull
	@Override
	public Color getChangedColor() {
		return editableCache.getColor(getSettings().getBackgroundEditable(), false);
	}

	@NotNull
	@Override
	public Color getUnchangedColor() {
		return readOnlyCache.getColor(getSettings().getBackgroundReadOnly(), false);
	}

	@Override
	public void dispose() {
		refresh();
	}

	@NotNull
	public Color getNeutralColor() {
		return display.getSystemColor(SWT.COLOR_GRAY);
	}

	@NotNull
	public Color getMutedColor() {
		return display.getSystemColor(SWT.COLOR_DARK_GRAY);
	}
}
