package norterex;

import org.eclipse.swt.graphics.Color;
import org.jetbrains.annotations.NotNull;

/**
 * The colours the blame, line history and origin views and the blame popup paint with. The scheme
 * owns its colours: {@link #dispose()} releases them all.
 */
public class BlameColorScheme {
	private final Color foreground;
	private final Color secondaryForeground;
	private final Color dimmedForeground;
	private final Color selectedForeground;
	private final Color selectedSecondaryForeground;
	private final Color selectedDimmedForeground;
	private final Color accent;
	private final Color brightAccent;
	private final Color dimmedAccent;
	private final Color background;
	private final Color conflictBackground;
	private final Color text;
	private final Color highlight;
	private final Color darkBackground;
	private final Color border;
	private final Color selection;
	private final Color lightBackground;
	private final Color header;
	private final Color neutral;
	private final Color muted;
	private final Color mutedSecondary;
	private final Color defaultColor;

	public BlameColorScheme(@NotNull Color foreground, @NotNull Color secondaryForeground, @NotNull Color dimmedForeground,
	                        @NotNull Color selectedForeground, @NotNull Color selectedSecondaryForeground, @NotNull Color selectedDimmedForeground,
	                        @NotNull Color accent, @NotNull Color brightAccent, @NotNull Color dimmedAccent,
	                        @NotNull Color background, @NotNull Color conflictBackground, @NotNull Color text, @NotNull Color highlight,
	                        @NotNull Color darkBackground, @NotNull Color border, @NotNull Color selection, @NotNull Color lightBackground,
	                        @NotNull Color header, @NotNull Color neutral, @NotNull Color muted, @NotNull Color mutedSecondary,
	                        @NotNull Color defaultColor) {
		this.foreground = foreground;
		this.secondaryForeground = secondaryForeground;
		this.dimmedForeground = dimmedForeground;
		this.selectedForeground = selectedForeground;
		this.selectedSecondaryForeground = selectedSecondaryForeground;
		this.selectedDimmedForeground = selectedDimmedForeground;
		this.accent = accent;
		this.brightAccent = brightAccent;
		this.dimmedAccent = dimmedAccent;
		this.background = background;
		this.conflictBackground = conflictBackground;
		this.text = text;
		this.highlight = highlight;
		this.darkBackground = darkBackground;
		this.border = border;
		this.selection = selection;
		this.lightBackground = lightBackground;
		this.header = header;
		this.neutral = neutral;
		this.muted = muted;
		this.mutedSecondary = mutedSecondary;
		this.defaultColor = defaultColor;
	}

	@NotNull
	public Color getPrimaryColor() {
		return foreground;
	}

	@NotNull
	public Color getBackgroundColor() {
		return background;
	}

	@NotNull
	public Color getTextColor() {
		return text;
	}

	@NotNull
	public Color getSecondaryForeground() {
		return secondaryForeground;
	}

	@NotNull
	public Color getHeaderColor() {
		return header;
	}

	@NotNull
	public Color getBorderColor() {
		return border;
	}

	@NotNull
	public Color getHighlightColor() {
		return highlight;
	}

	@NotNull
	public Color getSelectionColor() {
		return selection;
	}

	@NotNull
	public Color getDimmedForeground() {
		return dimmedForeground;
	}

	@NotNull
	public Color getSelectedForeground() {
		return selectedForeground;
	}

	@NotNull
	public Color getSelectedSecondaryForeground() {
		return selectedSecondaryForeground;
	}

	@NotNull
	public Color getSelectedDimmedForeground() {
		return selectedDimmedForeground;
	}

	@NotNull
	public Color getAccent() {
		return accent;
	}

	@NotNull
	public Color getBrightAccent() {
		return brightAccent;
	}

	@NotNull
	public Color getDimmedAccent() {
		return dimmedAccent;
	}

	@NotNull
	public Color getDarkBackground() {
		return darkBackground;
	}

	@NotNull
	public Color getLightBackground() {
		return lightBackground;
	}

	@NotNull
	public Color getNeutralColor() {
		return neutral;
	}

	@NotNull
	public Color getMutedColor() {
		return muted;
	}

	@NotNull
	public Color getDefaultColor() {
		return defaultColor;
	}

	/**
	 * Releases every colour of the scheme; a colour passed in twice is released once, the second
	 * dispose being a no-op.
	 */
	public void dispose() {
		final Color[] colors = {foreground, secondaryForeground, dimmedForeground, selectedForeground,
		                        selectedSecondaryForeground, selectedDimmedForeground, accent, brightAccent, dimmedAccent,
		                        background, conflictBackground, text, highlight, darkBackground, border, selection,
		                        lightBackground, header, neutral, muted, mutedSecondary, defaultColor};
		for (Color color : colors) {
			color.dispose();
		}
	}
}
