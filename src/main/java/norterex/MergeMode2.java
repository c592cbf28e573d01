package norterex;

/**
 * Where a pull request merge is carried out: in the local repository or on the server.
 */
public enum MergeMode2
{
	LOCAL, SERVER;
}
