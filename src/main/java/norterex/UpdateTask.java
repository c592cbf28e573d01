/*
 * Action that, when run, passes the revision's tree and a RepoPath made from the changeset root
 * and the revision's file to CommitFileFilter.execute, together with the frame's owner and a new
 * ControlShellTask.
 */
package norterex;

class UpdateTask extends UiAction {
   final RevisionEntry node;
   final Changeset session;
   final GitAnnotateFrame factory;

   UpdateTask(GitAnnotateFrame factory, String name, RevisionEntry node, Changeset session) {
      super(name);
      this.factory = factory;
      this.node = node;
      this.session = session;
   }

   @Override
   protected void executeAction() {
      CommitFileFilter.execute(this.node.getTree(), new RepoPath(this.session.getRoot(), this.node.getFile()), this.factory.owner, new ControlShellTask(this.factory, this.factory.getRepository()));
   }
}
