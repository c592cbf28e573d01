package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Renders nodes of the Files view popup tree. It picks a status icon for each node and draws the
 * label with the directory prefix in the info color ahead of the file name. For icons, the
 * compared-with-parent marker comes first, then the model's own modified state, then the ignored
 * icon for uninitialized models without a repository, and the base style otherwise. styleFor and
 * paintLabel are the base-class entry points and delegate to resolveIcon and stripDirectoryPath.
 */
final class FilePopupNodeRenderer extends BranchLabelRenderer {
   FilePopupNodeRenderer(TrackingStateProvider trackingStateProvider, FileStatusSource fileStatusSource, NiceNameProvider niceNameProvider) {
      super(trackingStateProvider, fileStatusSource, niceNameProvider);
   }

   @Nullable
   public Drawable resolveIcon(FileBacked fileBacked, Repository repository, @NotNull RepositoryTreeNode node, NodeCommand command) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
      } else {
         // Compares the model with its parent using the model registry held by the tree's root
         // node; a null result counts as not compared.
         Boolean comparedWithParent = RepositoryTree.compareWithParent((ModelNode)fileBacked, (ModelRegistry2)Assertions.checkNotNull(Assertions.checkNotNull(node.getRootNode(), "node").getUserObject(), "model"));
         // Any model except RepositoryModel that differs from its parent gets the modified icon,
         // ahead of the checks below.
         if(!(fileBacked instanceof RepositoryModel) && comparedWithParent != null && comparedWithParent.booleanValue()) {
            return FileStatus3.MODIFIED.getIcon(command.execute(), true);
         } else if(fileBacked instanceof ModifiedModel) {
            FileStatus3 status = ((ModifiedModel)fileBacked).isModified()?FileStatus3.MODIFIED:FileStatus3.NORMAL;
            return status.getIcon(command.execute(), true);
         } else if(fileBacked instanceof UninitializedModel) {
            // An uninitialized model with a repository gets no icon; without a repository it shows
            // as ignored.
            return repository != null?null:FileStatus3.IGNORED.getIcon(command.execute(), true);
         } else {
            return super.styleFor(fileBacked, command, comparedWithParent != null && comparedWithParent.booleanValue());
         }
      }
   }

   protected void stripDirectoryPath(String text, FileBacked fileBacked, boolean selected, TextAttributes attributes) {
      if(fileBacked instanceof ModifiedModel || fileBacked instanceof UninitializedModel) {
         // The directory part is rendered separately, only the file name goes on
         int nameStart = text.lastIndexOf(47) + 1;
         if(nameStart > 0) {
            attributes.appendColored(text.substring(0, nameStart), Themes.info);
         }

         text = text.substring(nameStart);
      }

      // Calls the base paintLabel directly, because this class's override routes back into this
      // method.
      super.paintLabel(text, fileBacked, selected, attributes);
   }

   @Override
   protected boolean isVisible(RepositoryTreeNode node, boolean selected) {
      // A node shows only if it has a repository, its root node holds a model registry, and that
      // registry contains the node's file root.
      if(node.getRepository() == null) {
         return false;
      } else {
         RepositoryTreeNode rootNode = node.getRootNode();
         if(rootNode == null) {
            return false;
         } else {
            ModelRegistry2 root = (ModelRegistry2)rootNode.getUserObject();
            if(root == null) {
               return false;
            } else {
               return root.containsModel(node.getFileRoot());
            }
         }
      }
   }

   @Override
   protected void paintLabel(String text, Object value, boolean selected, TextAttributes attributes) {
      this.stripDirectoryPath(text, (FileBacked)value, selected, attributes);
   }

   @Override
   @Nullable
   public Drawable styleFor(FileBacked value, Repository repository, @NotNull RepositoryTreeNode node, NodeCommand command) {
      if(node == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[]{"2"}));
      } else {
         return this.resolveIcon(value, repository, node, command);
      }
   }
}
