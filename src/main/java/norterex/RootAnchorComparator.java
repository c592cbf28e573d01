package norterex;

/**
 * Orders root anchors by their name.
 */
final class RootAnchorComparator extends NaturalKeyComparator {
	protected String name(NodeKey anchor) {
		return anchor.getName();
	}

	@Override
	protected String keyOf(Object object) {
		return name((NodeKey) object);
	}
}
