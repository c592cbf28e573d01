/*
 * Callback that receives the hyperlink object that was clicked.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface HyperlinkListener {

	void hyperlinkClicked(@NotNull Object hyperlink);
}
