/*
 * Derives tinted backgrounds from the list background when activated and applies them, or system
 * colors, to widgets according to the string stored under their org.eclipse.swt.skin.class data
 * key. activate allocates the colors and release disposes them, so release must follow activate,
 * because it dereferences every tinted field except selectedBackground without a null check.
 * selectedBackground is built only on Mac; elsewhere it stays null and docks use the system
 * selection color instead.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

public class ThemeSkin extends AbstractSkin {
	/**
	 * Colors owned by this skin, created in activate and disposed in release; they are null before
	 * activation and after release.
	 */
	private Color warningBackground;
	private Color failureBackground;
	private Color successBackground;
	private Color searchHiddenBackground;
	private Color notFoundBackground;
	private Color selectedBackground;
	
	@Override
	public void activate(@NotNull Display display) {
		super.activate(display);
		Color shellBackground = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND);
		Color red = display.getSystemColor(SWT.COLOR_RED);
		Color green = display.getSystemColor(SWT.COLOR_GREEN);
		Color yellow = display.getSystemColor(SWT.COLOR_YELLOW);
		warningBackground = new Color(display, UiThread.blend(shellBackground, red, 0.1));
		failureBackground = new Color(display, UiThread.blend(shellBackground, red, 0.2));
		successBackground = new Color(display, UiThread.blend(shellBackground, green, 0.2));
		searchHiddenBackground = new Color(display, UiThread.blend(shellBackground, yellow, 0.1));
		RGB bg = display.getSystemColor(SWT.COLOR_LIST_BACKGROUND).getRGB();
		// Uses the local blend with pure red, so on a white list background a ratio of 0.2 gives
		// (255, 204, 204).
		notFoundBackground = new Color(display, blend(bg, new RGB(255, 0, 0), 0.2));
		if (Platform2.isMac()) {
			// Only Mac gets a custom selection tint; on other platforms the field stays null, and
			// both release and skinDock check for that.
			selectedBackground = new Color(display, UiThread.adjustColor(display.getSystemColor(SWT.COLOR_LIST_SELECTION), 2.0, 0.9));
		}
	}
	
	@Override
	public void release() {
		failureBackground.dispose();
		failureBackground = null;
		warningBackground.dispose();
		warningBackground = null;
		successBackground.dispose();
		successBackground = null;
		searchHiddenBackground.dispose();
		searchHiddenBackground = null;
		notFoundBackground.dispose();
		notFoundBackground = null;
		// The only conditional dispose, since this color exists only on Mac.
		if (selectedBackground != null) {
			selectedBackground.dispose();
			selectedBackground = null;
		}
		super.release();
	}

	@Override
	protected void skinShell(@NotNull Shell shell) {
		Object key = shell.getData("org.eclipse.swt.skin.class");
		// A shell with no key, or any other key, is left unchanged.
		if ("popup.failure".equals(key)) {
			ThemeHelper.pushBackground(failureBackground, shell);
		} else if ("popup.success".equals(key)) {
			ThemeHelper.pushBackground(successBackground, shell);
		}
	}

	@Override
	protected void skinComposite(@NotNull Composite composite) {
		Object key = composite.getData("org.eclipse.swt.skin.class");
		// Unmatched keys, including a missing key, end in ThemeHelper.restoreBackground.
		if ("inherit".equals(key)) {
			skinInherited(composite);
		} else if ("instructions".equals(key)) {
			ThemeHelper.pushBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND), composite);
		} else if ("list".equals(key)) {
			ThemeHelper.pushBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND), composite);
		} else if ("disabled".equals(key) || "wizard.step.disabled".equals(key)) {
			ThemeHelper.pushForeground(composite.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY), composite);
		} else {
			ThemeHelper.restoreBackground(composite);
		}
	}

	@Override
	protected void skinStyledText(@NotNull StyledText text) {
		Object key = text.getData("org.eclipse.swt.skin.class");
		if ("disabled".equals(key)) {
			ThemeHelper.pushBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND), text);
		} else if ("inherit".equals(key)) {
			skinInherited(text);
		} else {
			ThemeHelper.restoreBackground(text);
		}
	}

	@Override
	protected void skinTable(@NotNull Table table) {
		// While suspended, the table gets back its default colors, header colors included, and any
		// skin key is ignored.
		if (suspended) {
			table.setBackground(null);
			table.setHeaderBackground(null);
			table.setHeaderForeground(null);
			return;
		}
		Object key = table.getData("org.eclipse.swt.skin.class");
		if ("filter.searchHidden".equals(key)) {
			table.setBackground(searchHiddenBackground);
		} else if ("filter.warning".equals(key)) {
			table.setBackground(warningBackground);
		} else {
			table.setBackground(null);
			// On Mac the header is matched to the table after the background has been reset to
			// null, so it takes the table's default colors.
			if (Platform2.isMac()) {
				table.setHeaderBackground(table.getBackground());
				table.setHeaderForeground(table.getForeground());
			}
		}
	}

	@Override
	protected void skinTree(@NotNull Tree tree) {
		skinInherited(tree);
	}

	@Override
	protected void skinDock(@NotNull DockTabFolder dock) {
		Object key = dock.getData("org.eclipse.swt.skin.class");
		if ("selected".equals(key)) {
			// Falls back to the system selection color where no Mac tint was built.
			dock.setBorderColor(selectedBackground != null ? selectedBackground : dock.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
		} else {
			dock.setBorderColor(null);
		}
	}

	@Override
	protected void skinBackgroundComposite(@NotNull BackgroundComposite composite) {
		composite.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		composite.setForeground(composite.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		// INHERIT_FORCE makes child controls draw this composite's background too.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
	}
	
	@Override
	protected void skinText(@NotNull Control control) {
		Object key = control.getData("org.eclipse.swt.skin.class");
		// Keys other than the two speed-search states leave the control's background untouched.
		if ("speedSearch".equals(key)) {
			control.setBackground(null);
		} else if ("speedSearch.notFound".equals(key)) {
			control.setBackground(notFoundBackground);
		}
	}

	@Override
	protected void skinSkinnable(@NotNull Skinnable skinnable) {
		// Skinnable widgets apply the color theme that ThemeHelper holds for the display, such as
		// one registered by a ColorRegistry.
		skinnable.applySkin(ThemeHelper.getColorTheme(display));
	}

	/**
	 * Copies the parent's current foreground and background onto the composite so it blends into
	 * its container.
	 */
	private void skinInherited(@NotNull Composite composite) {
		ThemeHelper.pushForeground(composite.getParent().getForeground(), composite);
		ThemeHelper.pushBackground(composite.getParent().getBackground(), composite);		
	}

	/**
	 * Mixes two colors channel by channel, with ratio as the share of color2: 0 returns color1 and
	 * 1 returns color2.
	 */
	private RGB blend(RGB color1, RGB color2, double ratio) {
		return new RGB(
				blendChannel(color1.red, color2.red, ratio),
				blendChannel(color1.green, color2.green, ratio),
				blendChannel(color1.blue, color2.blue, ratio));
	}

	private int blendChannel(int value1, int value2, double ratio) {
		// Each channel is rounded and kept within 0 to 255; for example, 255*0.8 + 0*0.2 gives
		// 204.
		return MathUtil.clamp(0, (int)Math.round(value1*(1-ratio) + value2*ratio), 255);
	}
}
