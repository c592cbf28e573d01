/*
 * Supplies a new default ToolCommand for the "FileStarter" type name when stored settings are
 * read.
 */
package norterex;

final class FileStarterFactory implements Creator {
	@Override
	public Persistable create() {
		return new ToolCommand();
	}
}
