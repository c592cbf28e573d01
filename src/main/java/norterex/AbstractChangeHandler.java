package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Base visitor that accepts archive entries and sends any differences to abstract
 * callbacks.
 */
public abstract class AbstractChangeHandler implements DiffVisitor
{
   /** The path to the current entry, starting at the base. */
   private String path;

   /** The path of the last (sub-)tree that got added. */
   private String lastRoot;

   /**
    * Called for an entry present on both sides where both entries are trees.
    */
   protected abstract void onAdd( String path,
                                  String e,
                                  Archive a1,
                                  GitTreeEntry n2,
                                  GitTreeEntry n3 );

   /**
    * Called for an entry present on both sides where both entries are no trees.
    */
   protected abstract void onDelete( String path,
                                     String e,
                                     Archive a1,
                                     GitTreeEntry n2,
                                     GitTreeEntry n3 )
      throws GitException;

   /**
    * Called for an entry that only exists on the new side and is a tree.
    */
   protected abstract void onReplace( String path,
                                      String e,
                                      Archive a1,
                                      GitTreeEntry n2,
                                      GitTreeEntry n3 )
      throws GitException;

   /**
    * Called for an entry that only exists on the new side and is no tree.
    */
   protected abstract void onUpdate( String path,
                                     String e,
                                     Archive a1,
                                     GitTreeEntry n2,
                                     GitTreeEntry n3 )
      throws GitException;

   /**
    * Called for an entry that only exists on the old side and is a tree.
    * Entries below it are not reported.
    */
   protected abstract void onAddSubtree( String path,
                                         String e,
                                         Archive a1,
                                         GitTreeEntry n2,
                                         GitTreeEntry n3 );

   /**
    * Called for an entry that only exists on the old side and is no tree.
    */
   protected abstract void onDeleteSubtree( String path,
                                            String e,
                                            Archive a1,
                                            GitTreeEntry n2,
                                            GitTreeEntry n3 );

   /**
    * Called when leaving an entry whose new side is a tree.
    */
   protected abstract void onFileChange( String path,
                                         Archive a1,
                                         GitTreeEntry n2,
                                         GitTreeEntry n3 ) throws IssueException;

   /**
    * Called when leaving an entry whose new side is no tree.
    */
   protected abstract void onFileAdd( String path,
                                      Archive a1,
                                      GitTreeEntry n2,
                                      GitTreeEntry n3 );

   /**
    * Called for entries of any other type.
    */
   protected abstract void onFileRemove( String path,
                                         Archive a1,
                                         GitTreeEntry n2,
                                         GitTreeEntry n3 );

   /**
    * Creates an internal event handler that notifies the abstract callbacks.
    */
   public AbstractChangeHandler( @Nullable String base )
   {
      // A null base is treated as the root, so later joins start from an empty path.
      path = (base == null) ? "" : base;
   }

   /**
    * Inspects the two entry type and determines which type of event was
    * triggered. Sends the corresponding event to the appropriate callbacks.
    */
   @Override
   public void visit( Archive a ) throws GitException
   {
      GitTreeEntry n1 = a.getEntry( 0 );
      GitTreeEntry n2 = a.getEntry( 1 );
      // When the first side is expanded, its name is not used and the name comes from the second
      // side.
      String e = (n1.isExpanded() ? n2.getName() : n1.getName());
      // The path is extended on every visit and cut back in visitLeave, so visit and visitLeave
      // calls must be strictly paired or the path drifts.
      path = PathUtils3.joinPaths( path, e );
      if( isAddition( n1, n2 ) )
         handleAdded( path, e, a, n1, n2 );
      else if( isRemoval( n1, n2 ) )
         handleDeleted( path, e, a, n1, n2 );
      else if( isModification( n1, n2 ) )
         handleReplaced( path, e, a, n1, n2 );
      else
         onFileRemove( path, a, n1, n2 );
   }

   /**
    * Called when leaving an entry. Moves the path back to the parent and
    * notifies about the entry.
    */
   @Override
   public void visitLeave( Archive a ) throws IssueException
   {
      // The entry's own path is kept for the callbacks before the path moves back to the parent.
      String entryPath = path;
      path = PathUtils3.getParentPath( path );
      GitTreeEntry n1 = a.getEntry( 0 );
      GitTreeEntry n2 = a.getEntry( 1 );

      // Additions are not reported on leave at all; they were fully handled in visit.
      if( isAddition( n1, n2 ) )
         ;
      else if( isRemoval( n1, n2 ) )
         handleNew( entryPath, a, n1, n2 );
      else if( isModification( n1, n2 ) )
         handleNew( entryPath, a, n1, n2 );
      else
         onFileRemove( entryPath, a, n1, n2 );
   }

   /**
    * Notifies about a left entry depending on the type of its new side.
    */
   private void handleNew( String e,
                           Archive a, GitTreeEntry n2, GitTreeEntry n3 )
      throws IssueException
   {
      EntryType type = n3.getStatus();

      if( type.isNotTree() )
         onFileAdd( e, a, n2, n3 );
      else if( type.isTree() )
         onFileChange( e, a, n2, n3 );
      else
         onFileRemove( e, a, n2, n3 );
   }

   /**
    * Handles an entry that only exists on the old side. Entries below the
    * last added tree are skipped.
    */
   private void handleAdded( String path,
                             String e, 
                             Archive a, GitTreeEntry n2, GitTreeEntry n3 )
   {
      // Everything below the last added tree is swallowed, because onAddSubtree covers the whole
      // subtree. The root is only replaced when a later tree addition happens outside it.
      if( lastRoot != null && PathUtils3.isAncestor( path, lastRoot, false ) )
         ;
      else
      {
         EntryType type = n2.getStatus();

         if( type.isNotTree() )
            onDeleteSubtree( path, e, a, n2, n3 );
         else if( type.isTree() )
         {
            onAddSubtree( path, e, a, n2, n3 );
            // This is recorded after the callback, so the subtree's own entries are skipped from
            // then on.
            lastRoot = path;
         }
         else
            onFileRemove( this.path, a, n2, n3 );
      }
   }

   /**
    * Handles an entry that only exists on the new side.
    */
   private void handleDeleted( String e_,
                               String e,
                               Archive a, GitTreeEntry n2, GitTreeEntry n3 )
      throws GitException
   {
      EntryType type = n3.getStatus();

      if( type.isNotTree() )
         onUpdate( e_, e, a, n2, n3 );
      else if( type.isTree() )
         onReplace( e_, e, a, n2, n3 );
      else
         onFileRemove( path, a, n2, n3 );
   }

   /**
    * Handles an entry that exists on both sides.
    */
   private void handleReplaced( String e_,
                                String e,
                                Archive a, GitTreeEntry n2, GitTreeEntry n3 )
      throws GitException
   {
      EntryType type_ = n2.getStatus();
      EntryType type = n3.getStatus();

      // If the entry type changed, both sides are handled separately.
      if( (type_.isNotTree() != type.isNotTree())
          || (type_.isTree() != type.isTree()) )
      {
         // Each side is passed opposite a null node so the add and delete handlers see only one
         // real entry. Note that this may also reset lastRoot.
         handleAdded( e_, e, a, n2, GitTreeEntry.NULL_NODE );
         handleDeleted( e_, e, a, GitTreeEntry.NULL_NODE, n3 );
      }

      // Both sides have the same type.
      else
      {
         if( type_.isNotTree() )
            onDelete( e_, e, a, n2, n3 );
         else if( type_.isTree() )
            onAdd( e_, e, a, n2, n3 );
         else
            onFileRemove( path, a, n2, n3 );
      }
   }

   /** Checks if the entry got removed. */
   private boolean isRemoval( GitTreeEntry a, GitTreeEntry b )
   {
      // A side that is expanded is treated as absent, so a removal means the new side is missing.
      return a.isExpanded() && !b.isExpanded();
   }

   /** Checks if the entry was added. */
   private boolean isAddition( GitTreeEntry a, GitTreeEntry b )
   {
      return !a.isExpanded() && b.isExpanded();
   }

   /** Checks if the entry was modified. */
   private boolean isModification( GitTreeEntry a, GitTreeEntry b )
   {
      // Both sides are unexpanded, meaning the entry is present on both sides.
      return !a.isExpanded() && !b.isExpanded();
   }
}
