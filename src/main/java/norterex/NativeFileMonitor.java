/*
 * Runs an external fsNotifier process and turns its line-based output into file change events and
 * fired semaphore triggers. The constructor starts the process and a WatchForChangesThread, which
 * reads lines and calls processEvent; addPath appends events to pendingEvents under watchLock and
 * notifies, while takeEvents waits on the same lock, matches the events against the registered
 * lock files and returns both. watch and unwatch rebuild the root list, and setRoots sends it to
 * the process as a ROOTS block ending in '#'. trigger makes and deletes files inside a private
 * watch directory so that the process reports a change there. processLock guards process, reader
 * and writer, while callbackLock with disposed coordinates shutdown with the reader thread.
 */
package norterex;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * macOS implementation uses <code>fsnotifier</code> to watch for changes.
 */
class NativeFileMonitor
    implements FileMonitorBackend {
  static final     Logger2 LOG           = LoggerFactory.getLogger( "sc.file.monitor" );
  private final    File                watchDir;
  /**
   * Guards roots and pendingEvents. It is also the monitor that takeEvents waits on and addPath
   * notifies.
   */
  private final    Object              watchLock    = new Object();
  /**
   * Held while disposed is set and while the reader thread checks it, so shutdown and that check
   * don't interleave.
   */
  final   Object              callbackLock = new Object();
  /**
   * Guards only the process, reader and writer references. Actual reads and writes on the streams
   * happen outside it.
   */
  final   Object              processLock  = new Object();
  /**
   * Lock files mapped to the triggers waiting for them.
   */
  private final    Map<File, WatchTrigger> lockFiles    = new HashMap<>();
  /**
   * Path to the native fsnotifier executable.
   */
  private final    File                fsNotifierFile;
  /**
   * fsNotifier-specific paths to be watched.
   */
  private          List<String>        roots        = new ArrayList<>();
  /**
   * Events gathered since the last takeEvents. This is null before the first event and after
   * resetPending, and addPath recreates it.
   */
  private          List<FileChangeEvent>   pendingEvents;
  /**
   * Set to null by stopProcess and by writeCommand once the process has exited. The reader thread
   * reads it directly to decide whether to stop.
   */
  Process                              process;
  private          BufferedReader reader;
  private          BufferedWriter writer;
  /**
   * Number of process launches. Used to restrict the number of
   * subsequent restarts.
   */
  private          int restartCount;
  /**
   * Avoid restarting the watcher after this monitor is closed.
   */
  boolean                              disposed;

  /**
   * Create a native file monitor, if possible.
   *
   * @param dir A directory in the installation corpus.
   * @return The new monitor, or null if unavailable.
   */
  @Nullable
  static public FileMonitorBackend create( @Nullable File dir ) {
    // Returns the wrapped monitor only when a process is running. A missing executable in a
    // non-release run gives a null process and so null. An IOException from creating the temp
    // directory or launching the process is logged and also gives null.
    try {
      NativeFileMonitor nfm = new NativeFileMonitor( dir );
      if( nfm.process != null ) {
        return new CanonicalFileMonitor( nfm );
      } else {
        return null;
      }
    } catch( IOException e ) {
      LOG.error( e.getMessage(), e );
      return null;
    }
  }

  /**
   * @param dir A directory in the installation corpus, or null.
   */
  private NativeFileMonitor( @Nullable File dir )
      throws IOException {
    // Choice of executable: an explicit system property comes first, then the bundle path under
    // dir in release builds, otherwise a source-tree path three directories above the class
    // location.
    String f = SystemProps.getStringProperty( "fileMonitor.exe", null );
    if( f != null ) {
      fsNotifierFile = new File( f );
    } else if( dir != null && Debug.isRelease() ) {
      fsNotifierFile = new File( dir, "Contents/MacOS/fsNotifier" );
    } else {
      fsNotifierFile = new File( ClassUtils.getClassLocation( getClass() ).
          getParentFile().getParentFile().getParentFile(),
          "src/base/components/file/lib/fsNotifier" );
    }

    // createTempFile is used only to reserve a unique name. The file is then replaced by a
    // directory of that name, which holds the trigger files.
    watchDir = PathUtils2.normalizeFile( File.createTempFile( "com.example.sc.filemonitor", null ) );

    // create a directory instead of a file
    FileUtils2.deleteFile( watchDir );
    FileUtils2.createDirectoryRecursive( watchDir );

    // In a non-release run with no executable, this returns with process still null, so create
    // reports the monitor as unavailable.
    startProcess();

    if( process != null ) {
      LOG.info( "Native file watcher is operational." );

      new WatchForChangesThread( this ).start();
      ShutdownHooks.addHook( new MonitorDisposeTask( this, "File monitor macOS" ) );
    } else {
      LOG.info( "Native file watcher failed to start up." );
    }

    // The watch directory itself becomes a root so that trigger files produce events. Without a
    // live process, setRoots only records the root.
    watch( watchDir, () -> watchDir );
  }

  @Override
  public boolean watch( File file, ObjectFactory rm ) {
    LOG.info( "Adding watch for '" + file + "', canonical: '" + FileUtils2.canonicalFileOrSelf( file, LOG ) + "'" );

    // canonicalPath lowercases the path. addPath compares against roots in the same form, so
    // matching ignores case.
    String p = canonicalPath( file.getAbsolutePath() );

    synchronized( watchLock ) {
      List<String> nr = new ArrayList<>();
      if( roots != null ) {
        nr.addAll( roots );
      }

      // Removing before adding keeps each root once and moves a re-watched root to the end. A
      // fresh list lets setRoots compare it with the current one.
      nr.remove( p );
      nr.add( p );

      setRoots( nr );
    }
    return true;
  }

  @Override
  public void unwatch( File file ) {
    LOG.info( "Removing watch for '" + file + "', canonical: '" + FileUtils2.canonicalFileOrSelf( file, LOG ) + "'" );

    String p = canonicalPath( file.getAbsolutePath() );

    synchronized( watchLock ) {
      List<String> nr = new ArrayList<>();
      if( roots != null ) {
        nr.addAll( roots );
      }

      // Removes one occurrence. An unknown path leaves the list equal, so setRoots sends nothing.
      nr.remove( p );
      setRoots( nr );
    }
  }

  @Override
  public boolean trigger( @NotNull Semaphore2 sem )
      throws IOException {
    prepareLock( sem );
    return true;
  }

  @Nullable
  @Override
  public BlockSplit takeEvents() {
    synchronized( processLock ) {
      // With no process no events can arrive, so this returns null instead of blocking.
      if( process == null ) {
        return null;
      }
    }

    // Collects the triggers fired during this call; they are returned together with the events.
    Set<WatchTrigger> acquired = new HashSet<>();

    while( true ) {
      synchronized( watchLock ) {
        if( pendingEvents == null || pendingEvents.isEmpty() ) {
          // Waits on watchLock, which addPath notifies after adding events. The outer loop then
          // checks again.
          ThreadUtils.waitFor( watchLock );
        } else {
          for( FileChangeEvent wc : pendingEvents ) {
            // check if it touches any lock file
            synchronized( lockFiles ) {
              LOG.debug( "Checking " + lockFiles.keySet().size() + " lock files." );

              // Loops over a copy of the keys because matching entries are removed from lockFiles
              // inside the loop.
              for( File td : new HashSet<>( lockFiles.keySet() ) ) {
                // Example: for lock file <watchDir>/norterex-trigger…/lock…, an IMMEDIATES event
                // on the intermediate directory spans it, because TouchChecker also accepts the
                // file's parent.
                if( TouchChecker.spans( wc, td ) ) {
                  LOG.debug( wc + " spans " + td );
                  WatchTrigger t = lockFiles.remove( td );
                  // Records the event that fired the trigger; WatchTrigger warns if a number was
                  // already set.
                  t.setTriggerSequenceNumber( wc.getSequenceNumber() );
                  acquired.add( t );
                } else {
                  // a change that spans the lock file's directory counts as well
                  File parent = td.getParentFile();
                  // With IMMEDIATES depth this also matches the parent's parent. An event on
                  // watchDir therefore fires every lock file one directory below it.
                  if( TouchChecker.spans( wc, parent ) ) {
                    LOG.warn( wc
                               + " just spans " + parent
                               + "; still considering as touched." );
                    WatchTrigger t = lockFiles.remove( td );
                    t.setTriggerSequenceNumber( wc.getSequenceNumber() );
                    acquired.add( t );
                  }
                }
              }
            }
          }

          // Copy, then clear, so the caller owns the returned list while pendingEvents keeps
          // collecting new events.
          ArrayList<FileChangeEvent> res = new ArrayList<>( pendingEvents );
          pendingEvents.clear();

          return new BlockSplit( res, acquired );
        }
      }

      // Reached only after a wait. It yields, then checks again for events.
      Thread.yield();
    }
  }

  @Override
  public int pendingTriggerCount() {
    synchronized( lockFiles ) {
      return lockFiles.size();
    }
  }

  @Override
  public void close() {
    // Uses the same lock and order as MonitorDisposeTask. Setting disposed first stops
    // startProcess from relaunching.
    synchronized( callbackLock ) {
      disposed = true;

      // stop the native process
      stopProcess();

      // cleanup
      watchDir.delete();
    }
  }

  @Override
  public void debugInfo() {
    LOG.info( "OSX monitor - no debug information available" );
  }

  private void setRoots( @NotNull List<String> r ) {
    try {
      // Identical lists return early, so an unchanged watch state sends no command.
      if( roots.equals( r ) ) {
        return;
      }

      // The list is stored even with no live process, but it is sent only here.
      roots = r;

      if( !isProcessAlive() ) {
        return;
      }

      // Protocol: ROOTS, then one path per line, then '#' to end the list.
      writeCommand( "ROOTS" );
      LOG.info( "watch roots: " + r );

      for( String root : r ) {
        writeCommand( root );
      }

      writeCommand( "#" );
    } catch( IOException e ) {
      // A failed send is only logged; roots already holds the new list.
      LOG.error( e );
    }
  }

  private boolean isProcessAlive() {
    synchronized( processLock ) {
      if( process == null ) {
        return false;
      } else {
        try {
          // exitValue returns only for a finished process and throws IllegalThreadStateException
          // while it runs, so the exception means alive.
          process.exitValue();
          return false;
        } catch( IllegalThreadStateException e ) {
          return true;
        }
      }
    }
  }

  /**
   * Starts a FS notifier process.
   */
  final void startProcess()
      throws IOException {
    // A disposed monitor never relaunches; the reader thread calls this when the stream ends.
    if( disposed ) {
      return;
    }

    // restartCount counts every launch, including the first. After 11 launches the next call
    // throws, and that IOException ends the reader thread.
    if( restartCount > 10 ) {
      throw new IOException( "Can't launch process anymore" );
    }
    // In a non-release run with no executable, this returns without launching.
    if( !Debug.isRelease() && !fsNotifierFile.isFile() ) {
      return;
    }

    restartCount++;
    // Asks any earlier process to exit and drops its streams before the new ones replace them.
    stopProcess();

    process = Runtime.getRuntime().exec( new String[] { fsNotifierFile.getAbsolutePath() } );
    reader = new BufferedReader( new InputStreamReader( process.getInputStream() ) );
    writer = new BufferedWriter( new OutputStreamWriter( process.getOutputStream() ) );
  }

  /**
   * Stops the process. The process is asked to exit if it is still running.
   */
  final void stopProcess() {
    synchronized( processLock ) {
      if( process == null ) {
        return;
      }
    }

    // EXIT is sent only to a running process. A write failure is ignored because the references
    // are cleared next anyway.
    if( isProcessAlive() ) {
      try {
        writeCommand( "EXIT" );
      } catch( IOException ignored ) {
        // just try to die
      }
    }

    // Only the references are cleared; the process is not destroyed here, so ending it depends on
    // EXIT.
    synchronized( processLock ) {
      // terminate process
      process = null;
      reader  = null;
      writer  = null;
    }
  }

  private void writeCommand( String s )
      throws IOException {
    BufferedWriter w;

    // take the writer under the lock, write outside of it
    synchronized( processLock ) {
      // A blocking write under processLock would stall isProcessAlive and readLine, which also
      // take that lock.
      w = writer;
      if( w == null ) {
        // No writer means no process, so the command is dropped without error.
        return;
      }
    }
    try {
      if( LOG.isDebugEnabled() ) {
        LOG.debug( "to fsnotifier: " + s );
      }

      w.write( s );
      w.newLine();
      w.flush();
    } catch( IOException e ) {
      // If the process still runs, the failure is rethrown. If it has exited, the error is
      // swallowed and all references are cleared.
      synchronized( processLock ) {
        try {
          // throws if the process is still running
          process.exitValue();
        } catch( IllegalThreadStateException ni ) {
          throw e;
        }

        // the process has terminated
        process = null;
        writer  = null;
        reader  = null;
      }
    }
  }

  @Nullable
  final String readLine()
      throws IOException {
    synchronized( processLock ) {
      if( reader == null ) {
        return null;
      }
    }

    // Reads outside processLock. At end of stream readLine returns null, which the reader thread
    // takes to mean the process ended.
    String ln = reader.readLine();
    if( LOG.isDebugEnabled() ) {
      LOG.trace( "fsnotifier says: " + ln );
    }
    return ln;
  }

  /**
   * Processes a single event from fsNotifier.
   *
   * @param type    Event flags.
   * @param rawPath Path that was reported.
   */
  void processEvent( int type, String rawPath ) {
    // Events whose low byte is above 4 are logged and dropped.
    if( hasUnexpectedFlags( type ) ) {
      LOG.warn( rawPath
                 + " has been reported with unexpected low-level flags ("
                 + Integer.toHexString( type )
                 + ") -- resetting file monitor" );
      return;
    }

    // Flag bits 2 or 4 mark an overflow, which is reported as the empty path at INFINITY depth.
    boolean overflow = isOverflow( type );
    if( overflow ) {
      LOG.warn( "Buffer overflow (" + Integer.toHexString( type ) + ")" );
    }

    boolean recursive = isRecursive( type );

    if( LOG.isDebugEnabled() ) {
      LOG.debug( "processing fsnotifier event "
                 + rawPath + ": " + Integer.toHexString( type )
                 + (recursive ? ", recursive" : "")
                 + (overflow ? ", overflow" : "")
                 + (isOverflow( type ) ? ", resetRequired" : "") );
    }

    synchronized( watchLock ) {
      if( overflow ) {
        addPath( "", DepthLevel.INFINITY );
      } else {
        // IMMEDIATES covers the path and its direct children, while INFINITY covers the whole
        // subtree.
        addPath( rawPath, recursive ? DepthLevel.INFINITY : DepthLevel.IMMEDIATES );
      }
    }
  }

  private void addPath( String p, DepthLevel d ) {
    if( LOG.isTraceEnabled() ) {
      LOG.debug( "addPath " + p + "(" + d + "), roots=" + roots );
    }

    // Recreated after resetPending. Callers already hold watchLock.
    if( pendingEvents == null ) {
      pendingEvents = new ArrayList<>();
    }

    // Paths are NFC-normalized. The normalized form keeps its case in the event, and only the
    // comparison copy is lowercased.
    String normalized = Normalization.toNfc( p );
    String cp         = canonicalPath( normalized );
    synchronized( watchLock ) {
      for( String r : roots ) {
        // A reported path under a root that differs only in case still matches. One event is added
        // per matching root, so overlapping roots give duplicates.
        if( cp.startsWith( r ) ) {
          if( LOG.isTraceEnabled() ) {
            LOG.trace( "addPath2 " + normalized + "(" + d + ") for " + r );
          }

          pendingEvents.add( new FileChangeEvent( new File( normalized ), d ) );
        }

        // A recursive change at or above a root also reports that root at INFINITY, since the root
        // lies inside the changed subtree. The event uses the lowercased root string.
        if( d == DepthLevel.INFINITY && r.startsWith( cp ) ) {
          if( LOG.isTraceEnabled() ) {
            LOG.trace( "addPath2 " + r + "!(" + DepthLevel.INFINITY + ") for " + r );
          }

          pendingEvents.add( new FileChangeEvent( new File( r ), DepthLevel.INFINITY ) );
        }
      }

      // Wakes one thread waiting in takeEvents.
      watchLock.notify();
    }
  }

  final void resetPending() {
    synchronized( watchLock ) {
      // Drops unconsumed events after a RESET line or a reader failure. Registered triggers in
      // lockFiles stay.
      pendingEvents = null;
    }
  }

  private void prepareLock( Semaphore2 lock )
      throws IOException {
    // WatchTrigger.create calls release on the semaphore, and the trigger acquires it again when
    // released.
    WatchTrigger monitorLock = WatchTrigger.create( lock );

    synchronized( lockFiles ) {
      // The temp file reserves a unique name in watchDir. It is registered before the later steps,
      // so a change on it can fire the trigger.
      File intermediate = FileUtils2.createTempFile( "norterex-trigger", null, watchDir );

      LOG.debug( "Preparing lock-directory " + intermediate );

      LOG.debug( "Registering " + lock + " for " + intermediate );
      lockFiles.put( intermediate, monitorLock );

      // The file becomes a directory, a lock file is created inside it, and both are deleted
      // again. fsNotifier reports these changes and takeEvents matches them.
      if( intermediate.delete() ) {
        if( intermediate.mkdir() ) {
          File lockFile = FileUtils2.createTempFile( "lock", null, intermediate );

          LOG.debug( "Touching lock-file " + lockFile );

          if( lockFile.isFile() ) {
            LOG.debug(
                "Registering " + lock + " for " + lockFile
                    + ", removing for " + intermediate
            );
            // The key moves to the inner lock file. takeEvents can still fire it through a change
            // on the intermediate directory or on watchDir.
            lockFiles.remove( intermediate );
            lockFiles.put( lockFile, monitorLock );

            if( !lockFile.delete() ) {
              LOG.error( "Could not delete " + lockFile );
            }

            if( !intermediate.delete() ) {
              LOG.error( "Could not delete " + intermediate );
            }
          } else {
            LOG.warn( "Could not create " + lockFile );

            if( !intermediate.delete() ) {
              LOG.error( "Could not delete " + intermediate );
            }
          }
        } else {
          LOG.warn( "Could not create " + intermediate );
        }
      } else {
        LOG.error( "Could not delete for preparation " + intermediate );
        // The entry is unregistered only when the first delete fails; after a failed mkdir it
        // stays registered.
        lockFiles.remove( intermediate );
      }
    }
  }

  /**
   * Checks the low byte of fsnotifier's flags for values above the expected range.
   *
   * @param eventFlags The flags to check.
   * @return Whether the low byte holds an unexpected value.
   */
  private static boolean hasUnexpectedFlags( int eventFlags ) {
    // Example: 0x20103 has low byte 3 and passes, while 0x05 is rejected.
    return (eventFlags & 0xFF) > 4;
  }

  private static boolean isOverflow( int eventFlags ) {
    // Example: 0x02 and 0x06 count as overflow, but 0x01 doesn't.
    return hasFlag( eventFlags, 2 ) || hasFlag( eventFlags, 4 );
  }

  private static boolean isRecursive( int eventFlags ) {
    // Bit 1 alone makes an event recursive.
    if( hasFlag( eventFlags, 1 ) ) {
      return true;
    }

    // Otherwise bit 0x20000 must be set together with 0x100, 0x200 or 0x800. For example, 0x20200
    // is recursive but 0x200 is not.
    if( !hasFlag( eventFlags, 0x20000 ) ) {
      return false;
    }

    return hasFlag( eventFlags, 0x0100 )
        || hasFlag( eventFlags, 0x0200 )
        || hasFlag( eventFlags, 0x0800 );
  }

  private static boolean hasFlag( int eventFlags, int f ) {
    // Every bit of f must be set, not just one of them.
    return (eventFlags & f) == f;
  }

  private static String canonicalPath( String p ) {
    // toLowerCase uses the default locale. Roots and event paths pass through the same function,
    // so they compare consistently.
    return FileUtils2.appendSeparator( p.toLowerCase() );
  }
}
