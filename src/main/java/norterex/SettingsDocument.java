package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A settings file read into memory, or about to be written: the tree of its elements under one
 * root.
 */
public class SettingsDocument {

	@Nullable
	private SettingsNode root;

	/**
	 * @return the root element, or null while the document is empty
	 */
	@Nullable
	public SettingsNode getRoot() {
		return root;
	}

	public void setRoot(@Nullable SettingsNode root) {
		this.root = root;
	}
}
