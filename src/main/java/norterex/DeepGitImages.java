/*
 * Static holder for UI images loaded from "/images/deepgit/" through the UI event queue.
 * initImages must run before the getters are used; until then they return null. The splash image
 * is separate: it is loaded on its first request and cached afterwards.
 */
package norterex;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

public final class DeepGitImages {

	private static Image backImage;
	private static Image forwardImage;
	private static Image openImage;
	private static Image fileImage;
	private static Image blameImage;
	private static Image compareImage;
	private static TileSheet filesTab;
	private static Image successImage;
	private static Image splashImage;

	public static void initImages() {
		final Rectangle bounds1 = IconRegistry.getRefreshing16Icon().getBounds();
		final Rectangle bounds2 = CompareIcons.getRefreshIcon().getBounds();
		// Checks that the width of the refreshing icon equals the height of the compare refresh
		// icon.
		Assertions.checkEquals(bounds1.width, bounds2.height);
		Assertions.checkEquals(bounds1.width, bounds2.height);
		// The "files" image becomes a tile sheet whose size comes from 1 and
		// IndexSequence.getCount().
		filesTab = new TileSheet(1, IndexSequence.getCount(), loadImage("files"));
		successImage = loadImage("output-success");
		backImage = loadImage("back");
		forwardImage = loadImage("forward");
		openImage = loadImage("open");
		fileImage = loadImage("file");
		blameImage = loadImage("perspective-blame-origin");
		compareImage = loadImage("perspective-compare");
	}

	public static Image getBackImage() {
		return backImage;
	}

	public static Image getForwardImage() {
		return forwardImage;
	}

	public static Image getBlameImage() {
		return blameImage;
	}

	public static Image getCompareImage() {
		return compareImage;
	}

	public static TileSheet getFilesTab() {
		return filesTab;
	}

	public static Image getSplashImage() {
		// The splash image is loaded on the first call only; initImages does not touch it.
		if (splashImage == null) {
			splashImage = loadImage("splash");
		}
		return splashImage;
	}

	private static Image loadImage(final String s) {
		return loadImage(s, true);
	}

	private static Image loadImage(final String s, final boolean b) {
		// Names are resolved under a fixed resource prefix, and the one-argument overload always
		// passes true for the flag.
		return UiThread.getEventQueue().loadImage("/images/deepgit/" + s, b);
	}
}
