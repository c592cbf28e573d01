/*
 * A keyed node that may also carry text, which can be null.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public interface NamedRef extends NodeWithKey {

	@Nullable
	String getText();

}
