package norterex;

import java.io.IOException;

import org.jetbrains.annotations.Nullable;

/**
 * Source of the content shown by a preview.
 */
public interface PreviewContentSource {
	/**
	 * Returns the path this source describes.
	 *
	 * @return contained data
	 */
	UnixPath getContent();

	/**
	 * May return null; can fail with IOException or be cancelled through the token.
	 */
	@Nullable
	CompareInput loadContent(boolean asNew, CancelToken cancelTarget) throws IOException, TaskCancelledException;
}
