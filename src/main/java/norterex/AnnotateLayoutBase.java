/*
 * Base for the annotate-layout settings objects: getModel returns the object itself, and
 * subclasses construct it through the package constructor, whose argument is ignored.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

abstract class AnnotateLayoutBase implements PerspectiveStore, HistoryModel2 {

	private AnnotateLayoutBase() {
	}

	@Override
	@NotNull
	public final PerspectiveStore getModel() {
		PerspectiveStore self = this;
		if (this != null) {
			return self;
		} else {
			throw new IllegalStateException(String.format("@NotNull method must not return null"));
		}
	}

	// Entry point for the subclasses, which pass null.
	AnnotateLayoutBase(GitAnnotateLayoutSetting ignored) {
		this();
	}
}
