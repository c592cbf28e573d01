/*
 * Keeps one state object per repository directory, a version counter and a list of before/after
 * listeners, and schedules the subclass's update task on a DiffExecutorImpl. Configuration changes
 * reach scheduleJournalUpdate through the JournalSettingsListener that the constructor registers.
 * ProjectStateUpdater reads the map with copyState, writes it back with restoreState, and raises
 * the version when a pass changed anything.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractProjectStateCache
{
  /**
   * Read once when the class loads, so the scheduling methods never see later changes to the
   * projectState.enabled setting.
   */
  private static final boolean ENABLED = new ProjectStateOption().getValue();

  /**
   * Maps a repository directory File to its state object: getStateValue looks entries up by
   * RepositoryRoot.getDirectory(), and forEachEntry casts each key to File.
   */
  private final Map stateMap = new HashMap();
  private final List listeners = new ArrayList();
  private final DiffExecutorImpl journalScheduler;
  private boolean initialized;
  /**
   * Counts update passes that changed at least one state; comparing two getVersion results tells
   * whether states changed in between.
   */
  private long version;

  protected abstract @Nullable BackgroundTask createStateTask();

  protected AbstractProjectStateCache(
    ListenerList listenerList,
    TaskContext sink )
  {
    journalScheduler = new DiffExecutorImpl( sink );

    // Makes every configuration item change call scheduleJournalUpdate on this cache.
    listenerList.addListener( new JournalSettingsListener( this ) );
  }

  public synchronized final long getVersion()
  {
    return version;
  }

  public synchronized final void incrementVersion()
  {
    version++;
  }

  public final void addListener( @NotNull StateUpdateListener listener )
  {
    listeners.add( listener );
  }

  public synchronized final boolean isInitialized()
  {
    return initialized;
  }

  public synchronized final void reset()
  {
    // May run only once: the assertion fails on a second call, because nothing in this class
    // clears initialized.
    Assertions.check( !initialized );

    stateMap.clear();
    initialized = true;
  }

  public final void scheduleJournalUpdate()
  {
    if( !ENABLED )
    {
      return;
    }

    BackgroundTask newTask = createStateTask();
    if( newTask == null )
    {
      return;
    }

    journalScheduler.submit( newTask );
  }

  public final void scheduleJournalUpdateAsync()
  {
    UiThread.checkNoSwtThread();

    if( !ENABLED )
    {
      return;
    }

    final BackgroundTask newTask = createStateTask();
    if( newTask == null )
    {
      return;
    }

    // The executor gets a ProjectStateTask, whose execute does nothing, while the real task runs
    // here on the calling thread with a token that never cancels; this is why the thread check
    // comes first.
    journalScheduler.submit( new ProjectStateTask( this ) );

    try
    {
      newTask.execute( CancelToken.NEVER );
    }
    catch( TaskCancelledException e )
    {
    }
  }

  final void fireBeforeChange()
  {
    for( Iterator i = listeners.iterator(); i.hasNext(); )
    {
      StateUpdateListener listener = (StateUpdateListener)i.next();
      listener.onBeforeChange();
    }
  }

  final void fireAfterChange()
  {
    for( Iterator i = listeners.iterator(); i.hasNext(); )
    {
      StateUpdateListener listener = (StateUpdateListener)i.next();
      listener.onAfterChange();
    }
  }

  protected final synchronized Object getStateValue( RepositoryRoot repository )
  {
    return stateMap.get( repository.getDirectory() );
  }

  synchronized Map copyState()
  {
    return new HashMap( stateMap );
  }

  synchronized void restoreState( Map stateMap )
  {
    // Once reset has run, the incoming map is ignored and the current contents stay.
    if( isInitialized() )
    {
      return;
    }

    this.stateMap.clear();
    this.stateMap.putAll( stateMap );
  }

  public synchronized void forEachEntry( @NotNull FileStateVisitor visitor )
  {
    // The visitor runs while this cache's lock is held, so a slow visitor holds up every
    // synchronized method here.
    for( Iterator i = stateMap.entrySet().iterator(); i.hasNext(); )
    {
      Map.Entry entry = (Map.Entry)i.next();

      visitor.visit( (File)entry.getKey(), entry.getValue() );
    }
  }
}
