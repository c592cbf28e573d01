/*
 * Records which keyed children of one element have been looked up, so that children left unread
 * can be reported once the element is done. The constructor indexes every child that has a
 * non-empty key into a map and a pending list. Each fetchChild call takes its key off the list,
 * and reportUnfetched then hands one ValidationException naming whatever is still pending to the
 * error handler instead of throwing it.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** Utility that helps to detect which child elements of an element were
 * not requested on deserialization. 
 *
 */
final class ChildFetchTracker 
{
	private final TypedElement element;
	/**
	 * Maps each key to its child. If two children share a key, the later one replaces the earlier
	 * here, but the key is added twice to the pending list.
	 */
	private final Map childrenByName;
	private final List unfetchedNames;

	public ChildFetchTracker(TypedElement element)
	{
		this.element = element;
		childrenByName = new HashMap();
		unfetchedNames = new ArrayList();
		// Indexing happens once, so children added to the element after construction are neither
		// fetchable nor tracked.
		indexChildren(element, childrenByName);
	}
	
	public TypedElement fetchChild(String key)
	{
		TypedElement child = (TypedElement)childrenByName.get(key);
		// Removes only the first occurrence of the key. An unknown key leaves the list unchanged
		// and returns null, and a duplicated key stays pending once.
		unfetchedNames.remove(key);
		return child; 
	}
	
	public void reportUnfetched(ErrorHandler errorHandler)
	{
		// When every tracked key was fetched, nothing is reported.
		if (unfetchedNames.isEmpty())
			return;
		StringBuilder sb = new StringBuilder();
		sb.append("The following child elements were not fetched by '");
		sb.append(element);
		sb.append("':");
		for (Iterator it = unfetchedNames.iterator(); it.hasNext(); )
		{
			String key = (String)it.next();
			TypedElement child = (TypedElement)childrenByName.get(key);
			sb.append("  ");
			sb.append(child);
		}
		errorHandler.handle(new ValidationException(sb.toString()));
	}
	
	private void indexChildren(TypedElement element, Map childrenByKey)
	{
		for (Iterator it = element.childIterator(); it.hasNext(); )
		{
			TypedElement child = (TypedElement) it.next();
			String key = child.getKey();
			// Children with a null or empty key cannot be fetched and are never reported.
			if (TextUtils.isNullOrEmpty(key))
				continue;
			childrenByKey.put(key, child);
			unfetchedNames.add(key);
		}
	}
	
}
