/*
 * Rewrites a location in the STANDARD base tree to a head location in the INITIAL tree and keeps
 * its target. Two cases are rewritten: a first component recognized as trunk is dropped, or a
 * second component recognized as branches or tags is dropped along with the first. Any other
 * location is returned unchanged.
 */
package norterex;

class EntryRewriter implements Transformer {

  @Override
  public RepoLocation transform(String path, RepoLocation oldName) {
    SvnLocation location = oldName.getStorage();
    if (!BaseTree.STANDARD.equals(oldName.getRepository())) {
      return oldName;
    }

    String command = location.toString();

    if (SvnRepositoryLayout.isTrunk(PathUtils3.firstComponent(command))) {
      return new RepoLocation(
          SvnLocation.ofHead(SvnUrl.parseEncoded(PathUtils3.removeFirstComponent(command))), BaseTree.INITIAL, location.getTarget());
    }

    // For the text "a/branches/b/c", baseTree is "branches/b/c", branch is "branches", and the new
    // URL is parsed from "b/c".
    String baseTree = PathUtils3.removeFirstComponent(command);
    String branch = PathUtils3.firstComponent(baseTree);

    if (SvnRepositoryLayout.isBranches(branch) || SvnRepositoryLayout.isTags(branch)) {
      return new RepoLocation(
          SvnLocation.ofHead(SvnUrl.parseEncoded(PathUtils3.removeFirstComponent(baseTree))), BaseTree.INITIAL, location.getTarget());
    }

    return oldName;
  }

}
