/*
 * Supplies a new default EditorSetting for the "Editor" type name when stored settings are read.
 */
package norterex;

final class EditorSettingFactory implements Creator {
	@Override
	public Persistable create() {
		return new EditorSetting();
	}
}
