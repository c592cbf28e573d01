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
		super(asTool, formatter, options, owner);
		this.owner12 = owner12;
	}

	@Override
	protected void refresh() {
		// Each apply of content notifies listeners with the key now shown.
		owner12.notifyFileChanged(getShownKey());
	}

}
