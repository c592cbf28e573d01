/*
 * Callback that fills a Menu for index i, given an optional Integer and a MenuBuilder.
 */
package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface LineDecorator
{

	void createMenuItems(int i, @Nullable Integer integer, @NotNull Menu menu, @NotNull MenuBuilder menuBuilder);

}
