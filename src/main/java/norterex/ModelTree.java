/*
 * A path-indexed tree of ModelNode2, rooted at a node created with the tree. A lookup splits the
 * path into segments and walks down from the root, creating missing nodes when asked. The last
 * path and node are remembered, so repeated lookups of one path skip the walk. getNode creates
 * missing nodes, while getExistingNode only finds them and fails when the node is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ModelTree {
   private final ModelNode2 rootNode;
   private UnixPath lastPath;
   /**
    * A one-entry lookup cache that clearCache resets.
    */
   private ModelNode2 lastNode;

   public ModelTree() {
      this.rootNode = new ModelNode2(UnixPath.ROOT, (ModelNode2)null, this);
   }

   @NotNull
   public ModelNode2 getNode(@NotNull UnixPath path) {
      if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         ModelNode2 node = Assertions.checkNotNull(this.findNode(path, true));
         if (node == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return node;
         }
      }
   }

   @NotNull
   public ModelNode2 getExistingNode(@NotNull UnixPath path) {
      if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else {
         ModelNode2 node = Assertions.checkNotNull(this.findNode(path, false));
         if (node == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
         } else {
            return node;
         }
      }
   }

   @Nullable
   public ModelNode2 findNode(@NotNull UnixPath path, boolean create) {
      if (path == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (path.isRoot()) {
         return this.rootNode;
      } else if (path.equals(this.lastPath) && (!create || this.lastNode != null)) {
         this.lastPath = path;
         return this.lastNode;
      } else {
         String[] segments = path.getSegments();
         // For example, the segments ["a", "b"] resolve the root, then child "a", then its child
         // "b".
         ModelNode2 node = this.resolveNode(segments, segments.length, create);
         this.lastNode = node;
         this.lastPath = path;
         return node;
      }
   }

   void clearCache() {
      this.lastPath = null;
      this.lastNode = null;
   }

   @Nullable
   private ModelNode2 resolveNode(@NotNull String[] segments, int count, boolean create) {
      if (segments == null) {
         throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
      } else if (count == 0) {
         return this.rootNode;
      } else {
         ModelNode2 parentNode = this.resolveNode(segments, count - 1, create);
         if (parentNode == null) {
            // With create set, every parent is built on the way down, so a null parent can only
            // occur when create is false.
            Assertions.check(!create);
            return null;
         } else {
            ModelNode2 node = parentNode.getChild(segments[count - 1]);
            if (node == null) {
               if (!create) {
                  return null;
               }

               // The new node's path is built from the first count segments. Adding it clears the
               // parent's stamps.
               node = new ModelNode2(UnixPath.fromParts(segments, count), parentNode, this);
               parentNode.addChild(node);
            }

            return node;
         }
      }
   }
}
