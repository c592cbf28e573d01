/*
 * Turns a layout, branch binding and revision number into an attic Git ref.
 */
package norterex;

public interface AtticRefStrategy {

  AtticRefStrategy SVN_ATTIC = new SvnAtticRefStrategy();
  AtticRefStrategy REMOTE_ATTIC = new RemoteAtticRefStrategy();

  GitRef toRef(BaseTree spec, BranchBinding binding, long revision);

}
