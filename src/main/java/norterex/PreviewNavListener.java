package norterex;

/**
 * Receives navigation requests from the preview's previous/next controls.
 */
public interface PreviewNavListener {
	/**
	 * Called when navigation to the previous position is requested.
	 *
	 * @param file
	 *            source of the currently previewed content
	 * @param line
	 *            position of the view
	 */
	void onPrevious(PreviewContentSource file, LineList line);

	/**
	 * Called when navigation to the next position is requested.
	 *
	 * @param file
	 *            source of the currently previewed content
	 * @param line
	 *            position of the view
	 */
	void onNext(PreviewContentSource file, LineList line);

}
