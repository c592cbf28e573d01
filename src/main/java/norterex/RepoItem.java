package norterex;

public interface RepoItem extends ItemCore, FileBacked{

	FileStatus6 getContext2();

	String getName();

	ReachKind getIcon();

	ReachKind getHoverIcon();
}
