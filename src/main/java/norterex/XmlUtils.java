package norterex;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds child elements of a settings document element by name.
 */
public final class XmlUtils {

	private XmlUtils() {
	}

	/**
	 * @return the first child element with the name
	 * @throws SettingsFormatException when there is none
	 */
	@NotNull
	public static SettingsNode getChild(@NotNull SettingsNode parent, @NotNull String name) throws SettingsFormatException {
		for (Iterator it = parent.childIterator(); it.hasNext(); ) {
			final SettingsNode child = (SettingsNode) it.next();
			if (name.equals(child.getName())) {
				return child;
			}
		}
		throw new SettingsFormatException("Element '" + parent.getName() + "' has no child '" + name + "'.");
	}

	/**
	 * @return the child elements with the name, in document order
	 */
	@NotNull
	public static List getChildren(@NotNull SettingsNode parent, @NotNull String name) {
		final List result = new ArrayList();
		for (Iterator it = parent.childIterator(); it.hasNext(); ) {
			final SettingsNode child = (SettingsNode) it.next();
			if (name.equals(child.getName())) {
				result.add(child);
			}
		}
		return result;
	}
}
