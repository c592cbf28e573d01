/*
 * Reads fsNotifier lines one at a time and dispatches on them. A null line means the stream ended,
 * so the process is relaunched. A CALLBACK line carries hex flags and is followed by a path line
 * for processEvent. UNWATCHEABLE is followed by paths up to '#', which are skipped. The loop ends
 * on GIVEUP, on dispose or a missing process, or on an IOException, which also covers the restart
 * limit.
 */
package norterex;

import java.io.IOException;

/**
 * Reads and interprets fsNotifier messages.
 */
class WatchForChangesThread
    extends Thread {
  final NativeFileMonitor monitor;

  public WatchForChangesThread( NativeFileMonitor monitor ) {
    super( "WatchForChangesThread" );
    this.monitor = monitor;
  }

  @Override
  public void run() {
    try {
      while( true ) {
        // Takes the locks in the same order as close and MonitorDisposeTask: callback lock first,
        // then process lock.
        synchronized( monitor.callbackLock ) {
          synchronized( monitor.processLock ) {
            if( monitor.process == null || monitor.disposed ) {
              return;
            }
          }
        }

        String s = monitor.readLine();
        if( s == null ) {
          monitor.startProcess();
        } else if( "GIVEUP".equals( s ) ) {
          NativeFileMonitor.LOG.info( "Filewatcher gives up to operate on this platform" );
          monitor.stopProcess();
          return;
        } else if( "RESET".equals( s ) ) {
          monitor.resetPending();
        } else if( "UNWATCHEABLE".equals( s ) ) {
          while( true ) {
            String kid = monitor.readLine();
            if( kid == null || "#".equals( kid ) ) {
              break;
            }
          }
        } else if( s.startsWith( "CALLBACK" ) ) {
          String path = monitor.readLine();
          if( path == null ) {
            monitor.startProcess();
          } else {
            // Example: "CALLBACK 20200" gives flags "20200", which is parsed as 0x20200.
            String flags = s.substring( "CALLBACK".length() ).trim();
            try {
              monitor.processEvent( Integer.parseInt( flags, 16 ), path );
            } catch( NumberFormatException e ) {
              NativeFileMonitor.LOG.error( "Invalid flags '" + flags );
            }
          }
        } else {
          NativeFileMonitor.LOG.warn( "Unknown fsNotifier command '" + s + "'" );
        }
      }
    } catch( IOException e ) {
      monitor.resetPending();
      monitor.stopProcess();
      NativeFileMonitor.LOG.info( "Watcher terminated and attempt to restart has failed. Exiting watching thread.", e );
    }
  }
}
