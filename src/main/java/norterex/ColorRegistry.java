/*
 * Keeps a string-keyed table of SWT colors for a control or display and serves lookups through
 * KeyedColorSource. Each constructor registers the registry with ThemeHelper and hooks the owner's
 * dispose event, so colors built by putColor are disposed along with their owner. System colors
 * are stored but never disposed, because the display owns them. A key can be added only once and
 * is never removed.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ColorRegistry implements KeyedColorSource {
	/**
	 * Raw map from key to Color; disposables holds only the colors this registry created itself.
	 */
	private final Map colors;
	private final List disposables;
	private final Display display;

	public ColorRegistry(@NotNull Control control) {
		colors = new HashMap();
		disposables = new ArrayList();
		display = control.getDisplay();
		ThemeHelper.setColorTheme(control, this);
		control.addListener(SWT.Dispose, event -> disposeColors());
	}

	public ColorRegistry(@NotNull Display display) {
		colors = new HashMap();
		disposables = new ArrayList();
		this.display = display;
		ThemeHelper.setColorTheme(display, this);
		display.addListener(SWT.Dispose, event -> disposeColors());
	}

	@Nullable
	@Override
	public Color getColor(String key) {
		return (Color)colors.get(key);
	}

	@Nullable
	@Override
	public Color getColorOr(String preferredKey, @Nullable String fallbackKey, @Nullable Color defaultValue) {
		// preferredKey is looked up first, then fallbackKey, and defaultValue is returned when
		// neither is registered.
		Color color = (Color)colors.get(preferredKey);
		if (color == null && fallbackKey != null) {
			color = (Color)colors.get(fallbackKey);
		}
		return color != null ? color : defaultValue;
	}

	public void putSystemColor(@NotNull String key, int colorId) {
		// A repeated key fails the assertion instead of replacing the earlier color.
		Assertions.check(!colors.containsKey(key));
		colors.put(key, display.getSystemColor(colorId));
	}

	public void putColor(@NotNull String key, @NotNull RgbColor rgb) {
		Assertions.check(!colors.containsKey(key));
		Color newColor = rgb.toColor(display);
		colors.put(key, newColor);
		// Tracked for disposal because, unlike system colors, this color was allocated here.
		disposables.add(newColor);
	}

	private void disposeColors() {
		Iterator iterator = disposables.iterator();
		while (iterator.hasNext()) {
			Color color = (Color)iterator.next();
			color.dispose();
		}
	}
}
