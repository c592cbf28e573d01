package com.miratra.norterex;

import java.io.File;
import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.BuildInfo5;
import norterex.Dialogs;
import norterex.InstallLayout;
import norterex.SingleInstanceServer;
import norterex.Updater;

/**
 * The NorteRex installation updater: it finds the running application through its instance lock
 * and asks it to exit before the new installation replaces it.
 */
final class AppFrameworkBridge extends Updater {

	private Image doneIcon;

	AppFrameworkBridge(@NotNull BuildInfo5 buildInfo) {
		super(buildInfo);
	}

	/**
	 * Returns the check mark shown beside finished steps, drawn once on the current display and
	 * disposed with it.
	 */
	@NotNull
	@Override
	public Image getIcon() {
		if (doneIcon == null || doneIcon.isDisposed()) {
			doneIcon = createCheckMark(Display.getCurrent());
		}
		return doneIcon;
	}

	/**
	 * The running application holds the lock file next to its port file in the settings
	 * directory.
	 */
	@Override
	protected File resolveAppDir(InstallLayout installLayout) {
		return SingleInstanceServer.getLockFile(installLayout);
	}

	/**
	 * Asks the running application to exit, so that it releases its lock.
	 */
	@Override
	protected void prepare(InstallLayout installLayout) {
		SingleInstanceServer.sendExit(installLayout);
	}

	/**
	 * Gives the updater's windows the check mark as their icon.
	 */
	@Override
	protected void onBeforeUpdate() {
		Dialogs.setIcons(Collections.singletonList(getIcon()));
	}

	@NotNull
	private static Image createCheckMark(@NotNull Display display) {
		final int size = 16 * Math.max(1, display.getDPI().x / 96);
		final Image image = new Image(display, size, size);
		final GC gc = new GC(image);
		try {
			gc.setBackground(display.getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
			gc.fillRectangle(0, 0, size, size);
			gc.setAntialias(SWT.ON);
			gc.setLineWidth(Math.max(2, size / 8));
			gc.setForeground(display.getSystemColor(SWT.COLOR_DARK_GREEN));
			gc.drawPolyline(new int[] {size / 8, size / 2, size * 3 / 8, size * 3 / 4, size * 7 / 8, size / 4});
		} finally {
			gc.dispose();
		}
		display.disposeExec(image::dispose);
		return image;
	}
}
