/*
 * Receives the pieces of a split paragraph: plain text runs and links.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface UrlSplitSink {

	void onText(@NotNull String text);

	void onLink(@NotNull String href, @NotNull String title);

}
