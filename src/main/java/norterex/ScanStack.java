/*
 * Stack of ScanFrames that mirrors the directories the walker is currently inside. push builds a
 * frame whose collector comes from the status scanner, and pop removes the top frame. With
 * assertions enabled, pop checks that the directory being left maps, relative to the root, to the
 * popped frame's path. This catches a push and pop out of step.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

final class ScanStack {
   private final List scopes = new ArrayList();
   private final Path root;
   private final StatusScanner treeLookup;
   private final Boolean ignoreCase;

   public ScanStack(Path p_root, StatusScanner p_treeLookup, Boolean p_ignoreCase) {
      this.root = p_root;
      this.treeLookup = p_treeLookup;
      this.ignoreCase = p_ignoreCase;
   }

   public ScanFrame push(UnixPath p_path, DepthLevel p_level) {
      MatchCollector node = this.treeLookup.createFileStatus(p_path);
      ScanFrame frame = new ScanFrame(p_path, node, p_level);
      this.scopes.add(frame);
      return frame;
   }

   public boolean isEmpty() {
      return this.scopes.isEmpty();
   }

   public ScanFrame peek() {
      // Throws IndexOutOfBoundsException when empty, so callers check isEmpty first or know that a
      // frame exists.
      return (ScanFrame) this.scopes.get(this.scopes.size() - 1);
   }

   public ScanFrame pop(Path p_dirObject) {
      ScanFrame frame = (ScanFrame) this.scopes.remove(this.scopes.size() - 1);
      if (WorkingTreeScanner.assertionsEnabled) {
         // Builds the relative path the same way the walker does: converted with the flag given at
         // construction, with OS separators replaced by '/'.
         String relPath = WorkingTreeScanner.toPathString(this.root.relativize(p_dirObject), this.ignoreCase).replace(File.separatorChar, '/');
         UnixPath path = UnixPath.fromString(relPath);
         Assertions.check(frame.path.equals(path));
      }

      return frame;
   }

   public int size() {
      return this.scopes.size();
   }
}
