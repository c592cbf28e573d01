package norterex;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Wraps an element whose paths lie below some prefix from the actual root.
 *
 * <p>All changes are passed on to the provided PropertiesManager, which also
 * supplies the properties of the entries.</p>
 *
 * @see PropertiesManager
 */
public class PrefixedNode implements Element
{
   /** The wrapped element. */
   private final Element wrapped;
   /** The store for all changes. */
   private final PropertiesManager store;
   /** The path prefix. */
   private final String prefix;
   /** True if we're in expanded mode. */
   private final boolean expanded;
   /** True if the properties of the current entry are loaded. */
   private boolean loaded;

   /**
    * Creates a node for the element <code>e</code> below the prefix
    * <code>prefix</code> using the manager <code>pm</code>. Optionally
    * lets the manager apply its attributes to the element first.
    */
   public PrefixedNode( Element e,
                        @NotNull PropertiesManager pm,
                        String prefix,
                        boolean apply,
                        boolean expanded )
   {
      this.store = pm;
      this.prefix = prefix;
      this.expanded = expanded;

      // Properties are applied to the element before it is wrapped. Without apply, the element is
      // wrapped as it is.
      if( apply )
         wrapped = pm.applyAttributes( e, prefix, expanded );
      else
         wrapped = e;

      // In expanded mode, clear the state of every expanded entry below the
      // prefix that the manager knows about.
      if( expanded )
      {
         // Relative paths are collected into a set first, so duplicates are cleared once and the
         // walk does not mix with repositioning e.
         Set all = new HashSet();
         for( Iterator it = pm.getEntryPaths( e, prefix ).iterator(); it.hasNext(); )
         {
            String path = (String)it.next();
            // Passing true presumably includes the prefix itself; paths outside the prefix are
            // ignored.
            if( PathUtils3.isAncestor( path, prefix, true ) )
               all.add( PathUtils3.relativize( path, prefix ) );
         }
         for( Iterator it = all.iterator(); it.hasNext(); )
         {
            String path = (String)it.next();
            // This moves the raw element e and not wrapped, so the manager is not notified of
            // these moves.
            e.setPath( path );
            if( e.getEntry().isExpanded() )
            {
               e.clearState();
            }
         }
      }

      // Go in at the root again.
      e.setPath((String)null);
      e.finish();
      e.open();

      loaded = false;
   }

   /**
    * Creates the node and lets the manager apply its attributes to the element.
    */
   public PrefixedNode( Element e, PropertiesManager pm, String prefix, boolean expanded )
   {
      this( e, pm, prefix, true, expanded );
   }

   @Override
   public void prepare()
   {
      wrapped.prepare();
      // Every repositioning call drops the loaded flag, so getEntry reloads properties for the new
      // entry.
      loaded = false;
   }

   /** Resets the wrapped element and reports the current entry to the store. */
   @Override
   public void reset()
   {
      wrapped.reset();
      store.afterEntry( wrapped, PathUtils3.joinPaths( prefix, getName() ) );
   }

   @Override
   public void open()
   {
      wrapped.open();
      loaded = false;
   }

   /** Closes the wrapped element and reports the directory to the store. */
   @Override
   public void close()
   {
      wrapped.close();
      store.finishDirectory( wrapped, prefix );
   }

   /**
    * Move ahead to the next element.
    */
   @Override
   public void advance()
   {
      loaded = false;
      wrapped.advance();
   }

   /**
    * Returns a node for the next level, prefixed with the path of the current
    * entry.
    */
   @Override
   @NotNull
   public Element getNext()
   {
      // Attributes are applied to the next level only in expanded mode, and only below entries
      // that are not files, gitlinks or symlinks.
      boolean apply = expanded
         && wrapped.getEntry().getStatus() != EntryType.FILE
         && wrapped.getEntry().getStatus() != EntryType.GITLINK
         && wrapped.getEntry().getStatus() != EntryType.SYMLINK;
      // The four-argument constructor reuses apply as the expanded flag for the child as well.
      PrefixedNode result =
         new PrefixedNode( wrapped.getNext(),
                           store,
                           computePath(),
                           apply );
      return result;
   }

   @Override
   public void setPath( String path )
   {
      loaded = false;
      wrapped.setPath( path );
   }

   @Override
   public String getName()
   {
      return wrapped.getName();
   }

   @Override
   public void setEntry( GitTreeEntry entry )
   {
      String old = wrapped.getName();
      Diagnostics.requireNotNull( old );

      GitTreeEntry e = wrapped.getEntry();
      String e2 = PathUtils3.joinPaths( prefix, old );

      // Properties are refreshed even when the entry itself does not change.
      if( entry.isExpanded() )
         store.refreshProperties( wrapped, e2 );

      // If the entry did not change we don't need to alter it.
      if( e == entry )
         return;

      if( e.isExpanded() )
         store.beforeWalk( wrapped, e2 );

      // The diff runs before the swap, while wrapped still holds the old entry.
      store.diffEntries( wrapped, e2, e, entry );

      // Perform the swap.
      wrapped.setEntry( entry );
   }

   @Override
   public void clearState()
   {
      String old = wrapped.getName();
      Diagnostics.requireNotNull( old );

      String path = PathUtils3.joinPaths( prefix, old );

      wrapped.clearState();
      loaded = false;
      store.beforeWalk( wrapped, path );
   }

   @Override
   public void setProperty( String key, SVNPropertyValue value )
   {
      String old = wrapped.getName();
      Diagnostics.requireNotNull( old );
      String e2 = PathUtils3.joinPaths( prefix, old );
      store.applyProperty( wrapped, e2, key, value );
   }

   /**
    * Returns the current entry, filled with the stored properties on first
    * access.
    */
   @Override
   @NotNull
   public GitTreeEntry getEntry()
   {
      GitTreeEntry e = wrapped.getEntry();
      // Expanded entries are never filled with properties. Others are filled once per position
      // until a move resets loaded.
      if( e.isExpanded() || loaded )
         return e;

      String e2 = PathUtils3.joinPaths( prefix, e.getName() );

      // Stored properties are merged into the existing attributes and not replacing them, while
      // the children are replaced by the property blocks.
      e.getAttributes().putAll( store.collectProperties( wrapped, e2 ) );
      e.setChildren( store.collectPropertyBlocks( wrapped, e2 ) );

      loaded = true;
      return e;
   }

   /**
    * Stores the tracked properties and returns the object id of the wrapped
    * element, or null below the root if there are changes.
    */
   @Override
   public CommitHash getObjectId()
   {
      // Properties are stored before any early return, so they are persisted even when the id is
      // withheld.
      store.storeProperties( wrapped, prefix );

      // At the root, an empty prefix always returns the wrapped id. Below it, changes force null
      // so that a new id is computed.
      if( prefix.length() > 0 && hasChanges() )
         return null;
      return wrapped.getObjectId();
   }

   /**
    * Checks if there are any changes. This will call open() on the wrapped node !
    */
   public boolean hasChanges()
   {
      // This moves the wrapped element, so any earlier position is lost.
      wrapped.open();
      // The loop only stops on an expanded entry or one with an object id; a sequence with neither
      // has no exit here.
      for( ;; )
      {
         wrapped.advance();
         GitTreeEntry e = wrapped.getEntry();

         if( e.isExpanded() )
            return true;
         else if( e.getCommit() != null )
            return false;
      }
   }

   @Override
   public void finish()
   {
      wrapped.finish();
   }

   @Override
   @NotNull
   public Element getNullElement()
   {
      PrefixedNode result =
         new PrefixedNode( wrapped.getNullElement(),
                           store.recreate(),
                           prefix,
                           expanded );
      return result;
   }

   /**
    * Returns the list of known attributes for the node.
    */
   @Override
   public Attributes2 getAttributes()
   {
      return store.applyInheritedProperties( wrapped, prefix, wrapped.getAttributes() );
   }

   @NotNull
   public PropertiesManager getStore()
   {
      return store;
   }

   public String getPrefix()
   {
      return prefix;
   }

   private String computePath()
   {
      // Joins the prefix with the name of the current entry.
      String name =
           (wrapped.getEntry().isExpanded())
         ? wrapped.getName()
         : wrapped.getEntry().getName();
      Diagnostics.requireNotNull( name );

      return PathUtils3.joinPaths( prefix, name );
   }
}
