package norterex;

import java.util.Objects;

/**
 * Tracks the blamed file while in origins mode and switches back to a blame mode
 * when that file changes or the origins mode reports a message.
 */
class OriginTracker {

	private AnchoredValue lastOrigin;


	public void onSelectionChanged (final BlameModel model) {

		final boolean prevBlame;
		final boolean lastBlameChanged;

		// Tracking only happens in origins mode, so lastOrigin keeps its old value while other
		// modes are shown.
		if (model.getViewMode() != AnnotationMode.origins) {
			return;
		}

		AnchoredValue origin = null;

		prevBlame = false;
		origin = model.getBlameFile();
		// The first call only records the file; a change is detected only when an earlier value
		// exists.
		lastBlameChanged = lastOrigin != null && ! Objects.equals(lastOrigin, origin);
		lastOrigin = origin;

		// Either a changed file or an origins message leaves origins mode for blame or
		// blame-origin, depending on the show-blame setting.
		if (lastBlameChanged | model.getOriginsMessage(AnnotationMode.origins) != null) {
			model.setViewMode(model.getShowBlame() ? AnnotationMode.blame : AnnotationMode.blameOrigin);
		}
	}
}
