package norterex;

/**
 * Orders root anchors by their name().
 */
final class RootAnchorComparator extends KeyComparator2 {
	protected String name(RootAnchor anchor) {
		return anchor.name();
	}

	@Override
	protected String keyOf(Object object) {
		return name((RootAnchor) object);
	}
}
