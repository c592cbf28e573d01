/*
 * Supplies the left and right content for a file's diff preview, either HEAD vs. Index or Index
 * vs. Working Tree. getStreams first works out which comparisons the file's index and working-tree
 * status allow. It picks one from the selection preference and auto-select flag and writes that
 * choice back to the panel on the UI thread. It then opens the index blob, falling back to the
 * source reference's from-path. That blob is paired with the workspace file or the HEAD tree blob,
 * along with flags for staging, reverting and layout. resolveType makes a similar choice
 * statically for a file.
 */
package norterex;

import java.io.File;
import java.text.DateFormat;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class CompareLoader implements ContentSource {
   private final ProjectFlagged context;
   private final ConflictMergePanel controller;
   private final boolean autoSelect;
   private final SelectionPreference preference;
   private final DateFormatSource clientEnvironment;

   /**
    * Returns currentType when the index changed and a modified working file exists, otherwise the
    * one side that changed. A file unchanged in both, or with no index status but a MODIFIED model
    * status, gets WORKING_TREE_VS_INDEX; anything else gives null. Example: index changed and no
    * working file returns INDEX_VS_HEAD.
    */
   public static @Nullable CompareType resolveType(final ProjectFlagged file, final CompareType currentType) {
      final IndexStatusType status = file.getKey();
      final FileStatusType modelStatus = file.getFileStatusType();
      final boolean isChanged = IndexStatusType.isChanged(status);
      // A working-tree side needs the file to exist on disk as a regular file and also to have a
      // modified kind of status.
      final boolean hasWorkingFile = file.getStatus().getFile().isFile() && FileStatusType.isModifiedKind(modelStatus);
      if (isChanged && hasWorkingFile) {
         return currentType;
      }
      if (hasWorkingFile) {
         return CompareType.WORKING_TREE_VS_INDEX;
      }
      if (isChanged) {
         return CompareType.INDEX_VS_HEAD;
      }
      if (status == IndexStatusType.UNCHANGED && modelStatus == FileStatusType.UNCHANGED) {
         return CompareType.WORKING_TREE_VS_INDEX;
      }
      if (status == null && modelStatus == FileStatusType.MODIFIED) {
         return CompareType.WORKING_TREE_VS_INDEX;
      }
      return null;
   }

   public CompareLoader(
      final @NotNull ProjectFlagged context,
      final @NotNull ConflictMergePanel controller,
      final boolean autoSelect,
      final @NotNull SelectionPreference preference,
      final @NotNull DateFormatSource clientEnvironment) {
      this.context = context;
      this.controller = controller;
      this.autoSelect = autoSelect;
      this.preference = preference;
      this.clientEnvironment = clientEnvironment;
   }

   @Override
   public RepositoryRoot getFile() {
      return this.context.getCommit();
   }

   @Override
   public UnixPath getCommit() {
      return this.context.getStatus().getRepoPath();
   }

   @Override
   public FileStreams getStreams(final RepositoryFileAccess access) throws NorteRexException {
      final CompareType preferredType = this.controller.getMode();
      // available holds the comparisons that have something to show: INDEX_VS_HEAD when the index
      // changed, WORKING_TREE_VS_INDEX when the working status is not unchanged.
      final Set<CompareType> available = new HashSet();
      if (IndexStatusType.isChanged(this.context.getKey())) {
         available.add(CompareType.INDEX_VS_HEAD);
      }
      if (!FileStatusType.isUnchangedKind(this.context.getFileStatusType())) {
         available.add(CompareType.WORKING_TREE_VS_INDEX);
      }
      final CompareType currentType = this.controller.getDisplayedMode();
      final CompareType selectedType;
      // With NONE the displayed mode is kept as it is and the panel is not written to.
      if (this.preference == SelectionPreference.NONE) {
         selectedType = currentType;
      } else {
         CompareType targetType;
         // Only two CompareType instances exist, so a two-entry set always contains preferredType.
         // The last branch is therefore reached only with exactly one entry, as the assertion
         // checks. Example: available {INDEX_VS_HEAD}, preferred WORKING_TREE_VS_INDEX gives
         // INDEX_VS_HEAD.
         if (!available.isEmpty() && this.autoSelect) {
            if (available.contains(currentType) && this.preference == SelectionPreference.PREFER_CURRENT) {
               targetType = currentType;
            } else if (available.contains(preferredType)) {
               targetType = preferredType;
            } else {
               Assertions.check(available.size() == 1);
               targetType = available.iterator().next();
            }
         } else {
            // With nothing available or auto-select off, the configured mode is used even if it
            // has nothing to show.
            targetType = preferredType;
         }
         selectedType = targetType;
         // The choice is written back so the panel's displayed mode, and the radio items reading
         // it, match the streams built here.
         UiThread.syncExecUnless(() -> {
            this.controller.setDisplayedMode(selectedType);
         }, this.controller);
      }
      final DateFormat dateFormat = this.clientEnvironment.getOptions().getDateTimeFormat();
      final UnixPath file = this.context.getStatus().getRepoPath();
      UnixPath fromFile = file;
      final RefKey hash = this.context.getSource();
      // A non-shallow source reference supplies a second path, used when no blob exists under the
      // current path and as the HEAD-side path.
      if (hash != null && !hash.isShallow()) {
         fromFile = hash.getFrom();
      }
      final boolean ignoreEndOfLines = RevisionFile.APPLY_GIT_FILTERS.getValue();
      // fileStream is the index-side content; it stays null when neither path yields a blob.
      InputStreamSource fileStream = BlobStreamProvider.createFor(file, dateFormat, access, ignoreEndOfLines);
      if (fileStream == null && fromFile != file) {
         fileStream = BlobStreamProvider.createFor(fromFile, dateFormat, access, ignoreEndOfLines);
      }
      final boolean isIndex2Working = selectedType == CompareType.WORKING_TREE_VS_INDEX;
      // The stage, revert and layout flags start from the mode. They are all cleared when the
      // workspace entry cannot be resolved or its second element is FALSE.
      boolean leftToStage = isIndex2Working;
      boolean rightToRevert = true;
      boolean isVertical = isIndex2Working;
      final InputStreamSource leftStream;
      final InputStreamSource rightStream;
      if (isIndex2Working) {
         leftStream = fileStream;
         // The working file is found under the repository directory by dropping the leading slash
         // from the repository path.
         final File workspaceFile = new File(((FileRepository2)access.getRepository()).getDirectory(), file.withoutLeadingSlash());
         final BlockSplit split = RevisionFile.resolveEntry(workspaceFile, access, file, dateFormat);
         rightStream = split != null ? (InputStreamSource)split.getFirst() : null;
         if (split == null || Boolean.FALSE.equals(split.getSecond())) {
            leftToStage = false;
            rightToRevert = false;
            isVertical = false;
         }
      } else {
         if (selectedType != CompareType.INDEX_VS_HEAD) {
            throw new RegistrationException();
         }
         // In HEAD vs. Index the left side is the fromFile blob in the HEAD tree and the right
         // side is the index blob.
         leftStream = BlobStreamProvider.createIfPresent(access, fromFile, TreeRef.REF_TREE, dateFormat, ignoreEndOfLines);
         rightStream = fileStream;
      }
      return new FileStreams(leftStream, rightStream, leftToStage, rightToRevert, isIndex2Working, isVertical);
   }
}
