/*
 * Callback taking the TextEditorPane passed as the trigger of a scroll.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ScrollListener
{
	public void scrolled( @NotNull TextEditorPane trigger );
}
