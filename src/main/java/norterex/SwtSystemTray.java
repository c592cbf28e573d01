/*
 * Shows an SWT tray item whose image is picked from the given icon set to suit the display's
 * scale. The item opens a factory-built menu on the menu gesture and runs registered tasks on the
 * default selection event. create is the only caller of the private constructor. It sets up the
 * tray item, a parent shell and the menu before the constructor stores the item and icons. A
 * TrayBlinkTimer made in the constructor flips showAlternate and calls updateIcon to switch
 * between the normal and alternate images.
 */
package norterex;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

final class SwtSystemTray implements SystemTray {
	@Override
	public void onClick (final @org.jetbrains.annotations.NotNull Runnable task) {
		if (task == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}

		item.addListener(SWT.DefaultSelection, new org.eclipse.swt.widgets.Listener() {
			@Override
			public void handleEvent (Event e) {
				if (task == null) {
					throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
				}

				task.run();
			}
		});
	}

	@Override
	public void setToolTip (String tooltip) {
		item.setToolTipText(tooltip);
	}

	/**
	 * Called by TrayBlinkTimer on each tick, after it has flipped showAlternate.
	 */
	final void updateIcon () {
		item.setImage(showAlternate ? alternateIcon : icon);
	}


	@org.jetbrains.annotations.NotNull
	public static SystemTray create (final @org.jetbrains.annotations.NotNull Set icons, final @org.jetbrains.annotations.Nullable Set alternateIcons, final @org.jetbrains.annotations.NotNull ComponentFactory menuFactory, final @org.jetbrains.annotations.NotNull Tray tray) {
		if (icons == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (menuFactory == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
		}
		if (tray == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
		}

		// At a dpi factor of 2 the target width is 32 pixels.
		int targetSize = 16 * DpiUtil.getDpiFactor(tray.getDisplay());
		final Image icon = pickIcon(targetSize, icons);
		Image alternateIcon = (alternateIcons != null) ? pickIcon(targetSize, alternateIcons) : null;

		final TrayItem item = new TrayItem(tray, SWT.NONE);
		item.setImage(icon);

		// The menu needs a Shell as its parent. This one is never opened and only owns the menu.
		Shell s = new Shell(tray.getDisplay(), SWT.NONE);
		final Menu menu = (Menu)menuFactory.createComponent(s);

		item.addListener(SWT.MenuDetect, new org.eclipse.swt.widgets.Listener() {
			@Override
			public void handleEvent (Event ignore) {
				// Once the menu has been disposed, the gesture is ignored instead of showing it.
				if (menu.isDisposed()) {
					return;
				}
				menu.setVisible(true);
			}
		});

		SwtSystemTray tray_ = new SwtSystemTray(item, icon, alternateIcon);
		if (tray_ == null) {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
		return tray_;
	}


	private SwtSystemTray (final @org.jetbrains.annotations.NotNull TrayItem item, final @org.jetbrains.annotations.NotNull Image icon, final @org.jetbrains.annotations.Nullable Image alternateIcon) {
		if (item == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
		}
		if (icon == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		this.item = item;
		this.icon = icon;
		this.alternateIcon = alternateIcon;

		// The timer gets 500 ms, repeating, with the tray item passed both as its widget and as
		// the item it checks for disposal.
		blinker = new TrayBlinkTimer(this, 500, true, item, item);
	}

	/**
	 * Picks the icon with the target width, otherwise the widest one.
	 */
	private static Image pickIcon (int targetSize, final @org.jetbrains.annotations.NotNull Set icons) {
		if (icons == null) {
			throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
		}

		// An exact width match wins at once; otherwise the widest candidate is kept. With target
		// 32 and widths 16, 48, 24 the result is 48. With 16, 32 the loop stops at 32. bestDiff
		// holds the chosen width, and that width is what gets logged.
		Image tempIcon = null;
		int bestDiff = 0;

		for (Object object : icons) {
			Image candidate = (Image)object;
			int w = candidate.getBounds().width;

			if (w == targetSize) {
				tempIcon = candidate;
				bestDiff = w;
				break;
			}

			if ((tempIcon == null) || (w > bestDiff)) {
				tempIcon = candidate;
				bestDiff = w;
			}
		}

		final Image icon = tempIcon;

		assert icon != null;

		LOG.info("using tray icon " + bestDiff);

		return icon;
	}

	// ---

	private final TrayItem item;
	private final Image icon;
	private final Image alternateIcon;
	private final DelayedTask blinker;
	/**
	 * Package-visible so TrayBlinkTimer can toggle it.
	 */
	boolean showAlternate;

	private static final Logger2 LOG = LoggerFactory.getLogger("sc.systemtray.impl.swt");
}
