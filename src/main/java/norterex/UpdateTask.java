package norterex;

/**
 * Action that updates the file of one annotate node, addressed by the changeset root plus the
 * node's path.
 */
class UpdateTask extends UiAction {
   final AnnotateNode node;
   final Changeset session;
   final RepoTaskFactory factory;

   UpdateTask(RepoTaskFactory factory, String name, AnnotateNode node, Changeset session) {
      super(name);
      this.factory = factory;
      this.node = node;
      this.session = session;
   }

   @Override
   protected void getIndex() {
      NodeUpdater.update(this.node.getFile(), new RepoPath(this.session.getRoot(), this.node.getPath()), this.factory.owner, new ControlShellTask(this.factory, this.factory.getRepository()));
   }
}
