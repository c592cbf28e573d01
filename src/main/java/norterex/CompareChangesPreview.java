package norterex;

class CompareChangesPreview extends ChangesPreview {

	/**
	 * Owner of enclosing view.
	 */
	final ComparePreview owner12;

	/**
	 * @param asTool
	 *            whether pane labels are shown
	 * @param options
	 *            current compare options
	 */
	CompareChangesPreview(ComparePreview owner12, boolean asTool, PaneHost formatter,
			CompareEditorSettings options, ComparePreview owner) {
		// Set before super() so the field is in place before the base constructor finishes.
		this.owner12 = owner12;
		super(asTool, formatter, options, owner);
	}

	@Override
	protected void refresh() {
		// Each apply of content notifies listeners with the key now shown.
		owner12.notifyFileChanged(getShownKey());
	}

}
