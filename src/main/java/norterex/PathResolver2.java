package norterex;

/**
 * Maps a layout, a branch binding and a revision to a ref, with two fixed strategies.
 */
public interface PathResolver2 {

  PathResolver2 SVN_ATTIC = new SvnAtticRefStrategy();
  PathResolver2 REMOTE_ATTIC = new RemoteAtticRefStrategy();

  GitRef toRef(BaseTree spec, BranchBinding binding, long revision);

}
