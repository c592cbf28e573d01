package norterex;

import java.util.AbstractSet;
import java.util.Iterator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A set that compares its elements by a {@link HashStrategy}, by default by identity rather than
 * by equals.
 */
public class IdentitySet<E> extends AbstractSet<E> {

	private final Map map;

	public IdentitySet() {
		this(HashStrategy.IDENTITY_STRATEGY);
	}

	public IdentitySet(@NotNull HashStrategy strategy) {
		map = new StrategyHashMap(strategy);
	}

	@Override
	public boolean add(E element) {
		return map.put(element, Boolean.TRUE) == null;
	}

	@Override
	public boolean remove(Object element) {
		return map.remove(element) != null;
	}

	@Override
	public boolean contains(Object element) {
		return map.containsKey(element);
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	@NotNull
	@SuppressWarnings("unchecked")
	public Iterator<E> iterator() {
		return (Iterator<E>) map.keySet().iterator();
	}

	@Override
	public int size() {
		return map.size();
	}
}
