/*
 * Splits a paragraph into text and links; DEFAULT is a shared regex-based splitter.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface UrlSplitter {

	public static final UrlSplitter DEFAULT = new RegexUrlSplitter();

	void splitUrls(@NotNull String paragraph, @NotNull UrlSplitSink sink);

}
