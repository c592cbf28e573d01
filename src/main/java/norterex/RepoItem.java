/*
 * A file-backed repository item adding its file status, name and direct and indirect reach states.
 */
package norterex;

public interface RepoItem extends ItemCore, FileBacked{

	FileStatus6 getFileStatus();

	String getName();

	ReachKind getIndirectState();

	ReachKind getDirectState();
}
