package norterex;

import java.util.Collection;
import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

/**
 * An element of a settings document: a name, attributes, text and child elements.
 */
public interface SettingsNode {

	/**
	 * @return the element name
	 */
	String getName();

	boolean hasChildren();

	void addChild(SettingsNode node);

	/**
	 * @return the child elements, in document order
	 */
	Iterator childIterator();

	/**
	 * Appends character data read for this element.
	 */
	void appendText(String str);

	/**
	 * @return the trimmed text of the element, or null when it has none
	 */
	@Nullable
	String getText();

	void setAttribute(String key, String value);

	@Nullable
	String getAttribute(String key);

	/**
	 * Adds the names of the attributes this element writes to the collection.
	 */
	void collectAttributeNames(Collection out);
}
