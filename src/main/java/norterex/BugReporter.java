/*
 * Keeps one log file per process that messages and exceptions are appended to, and turns
 * exceptions into bug zips and HTTP crash reports. initialize removes leftover logs and old bug
 * zips, then creates the shared instance that getInstance returns, so it must run first.
 * createBugZip asks submitException whether to go on, appends a filtered stack trace, zips the log
 * and reopens it for appending; showDialog then shows the zip on the UI thread. submitException
 * caps and deduplicates traces before sendReport posts them on the settings' executor. The
 * exception count, sent keys and out-of-memory flag change only under the instance's monitor.
 */
package norterex;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.SWTException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class BugReporter {
  /**
   * Caps how many dialogs showDialog opens with the confirmation flag set; 0 lifts the cap, since
   * showDialog tests maxDialogs == 0 first.
   */
  private static final int maxDialogs = SystemProps.getIntProperty( "bugFile.maxDialogsToShow", 0, 50, Debug.DEBUG_BUILD ? 0 : 3 );
  /**
   * Caps the exceptions submitException accepts; past it no zip is made and nothing is sent. The
   * default is at least 2 and at least maxDialogs + 1, e.g. maxDialogs 3 gives 4.
   */
  private static final int maxBugZipFiles = SystemProps.getIntProperty( "bugFile.maxBugZipFileCount", 1, 50, Math.max( 2, maxDialogs+1 ) );

  /**
   * Drawn once per class load, so every report from one process carries the same run= value.
   */
  private static final long sessionId = new Random().nextLong();
  /**
   * Used both to name bug zips and to parse those names back in initialize, so the pruning depends
   * on this same pattern; it also fills the time= header.
   */
  private static final DateFormat timestampFormat = DateFormats.wrapFormat( new SimpleDateFormat( "yyyyMMddHHmmss" ) );
  /**
   * English symbols give a dot separator whatever the default locale, e.g. 1.5 hours prints as
   * 1.50.
   */
  private static final DecimalFormat decimalFormat = new DecimalFormat( "0.00", new DecimalFormatSymbols( Locale.ENGLISH ) );

  private final File file;
  private final ReportSettings settings;

  /**
   * Only IllegalArgumentException messages matching this are written next to the class name; any
   * other message is left out of the trace.
   */
  @NotNull
  private static final Pattern nullArgPattern = Pattern.compile( "Argument [0123456789]* for @NotNull parameter must not be null" );
  /**
   * Same rule for ArrayIndexOutOfBoundsException: only an index message matching this is written.
   */
  @NotNull
  private static final Pattern indexPattern = Pattern.compile( "Array index out of range: [-0123456789]*" );


  /**
   * Crash reporter that decides whether stack traces are sent.
   */
  private static ReportSource crashReporter;

  private static boolean debugging = Debug.SELF_UPDATE_CHECK;

  /**
   * Hex of the random session value, e.g. 255 gives "ff"; a negative value gives sixteen hex
   * digits.
   */
  public static String getSessionId()
  {
    return Long.toHexString( sessionId );
  }

  public static void setCrashReporter(@NotNull ReportSource crashReporter) {

    BugReporter.crashReporter = crashReporter;
  }

  /**
   * Deletes every leftover ~current-log file and every bug zip whose name parses to a time more
   * than ten days ago, skipping names that do not parse, then opens a new log named with the
   * current millis and replaces the instance. The new file is made after the scan, so the scan
   * never deletes it.
   */
  public static void initialize( final File dir, @Nullable final ReportSettings settings )
    throws FileNotFoundException {

    for( File file : FileUtils2.listChildren( dir ) ) {
      if( file.getName().startsWith( "~current-log." ) ) {
        file.delete();
      } else if( file.getName().startsWith( "bug-" ) && file.getName().endsWith( ".zip" ) ) {
        // Strips "bug-" and ".zip" so only the timestamp part is handed to the parser.
        String name = file.getName().substring( "bug-".length() );
        name = name.substring( 0, name.length() - ".zip".length() );
        try {
          Date fileDate = timestampFormat.parse( name );
          long dateInMillis = fileDate.getTime();
          long now = System.currentTimeMillis();
          // delete bug files older than ten days
          long oldest = now - 864000000L;
          if( dateInMillis < oldest ) {
            file.delete();
          }
        } catch( ParseException ignored ) {
          // ignored
        }
      }
    }

    final File file = new File( dir, "~current-log." + System.currentTimeMillis() + ".tmp" );
    instance = new BugReporter( file, settings );
  }

  /**
   * Makes sure getInstance has an instance, for code that also runs without the application's
   * initialize, as the updater does. Its log then lies in the process's temporary directory, and
   * without settings nothing is sent. An existing instance is replaced only if asked.
   */
  @SneakyThrows
  public static void initialize( boolean replace ) {

    if( instance != null && !replace ) {
      return;
    }
    initialize( TempFiles.getTempDir(), null );
  }

  public static void setDebugging(boolean debugging) {

    BugReporter.debugging = debugging;
  }

  private static BugReporter instance;

  /**
   * Returns the field set by initialize; before any initialize call it is unset.
   */
  @NotNull
  public static BugReporter getInstance() {

    return instance;
  }

  /**
   * Writes the stack trace to the given writer
   *
   * @param ex       the throwable
   * @param writer   the writer to write to
   * @param settings the settings
   * @param log      the log instance to use.
   */
  public static void writeStackTrace( Throwable ex, @NotNull Writer writer, @Nullable ReportSettings settings, Logger2 log )
    throws IOException
  {
    // Delegates to the three-argument form; the log argument and the returned split are not used.
    writeStackTrace( ex, writer, settings );
  }

  /**
   * Writes the stack trace to the given writer
   *
   * @param ex       the throwable
   * @param writer   the writer to write to
   * @param settings the settings
   */
  public static BlockSplit writeStackTrace( Throwable ex, @NotNull Writer writer, @Nullable ReportSettings settings )
    throws IOException
  {

    // Keeps only the first ClassNotFoundException seen while resolving frames, returned as the
    // split's second part.
    ClassNotFoundException notFound = null;
    StringBuilder key = new StringBuilder();
    // exception chain
    for( int causeCount = 0; ex != null && causeCount < 10; ex = ex.getCause(), causeCount++ ) {
      // The key is cleared for each throwable, so the returned key holds only the frames of the
      // last one written, e.g. with two causes it is built from the second cause alone.
      key.setLength( 0 );

      writer.write( (causeCount > 0 ? "Caused by: " : "") + ex.getClass().getName() );
      String message = ex.getMessage();
      if( ex instanceof IllegalArgumentException && message != null ) {
        synchronized( nullArgPattern ) {
          if( nullArgPattern.matcher( message ).matches() ) {
            writer.write( ": " + message );
          }
        }
      } else if( ex instanceof ArrayIndexOutOfBoundsException && message != null ) {
        synchronized( indexPattern ) {
          if( indexPattern.matcher( message ).matches() ) {
            writer.write( ": " + message );
          }
        }
      } else if( ex instanceof UnsatisfiedLinkError ) {
        // extractLibraryName returns null for a null message, which is then written as ": null".
        writer.write( ": " + extractLibraryName( ex.getMessage() ) );
      } else if( ex instanceof SWTError ) {
        writer.write( ": code=" + ((SWTError) ex).code );
      } else if( ex instanceof SWTException ) {
        writer.write( ": code=" + ((SWTException) ex).code );
      } else if( ex instanceof CodedException ) {
        writer.write( ": " + ((CodedException) ex).getCode() );
      }

      writer.write( "\n" );

      ClassLoader localLoader = BugReporter.class.getClassLoader();

      List<StackTraceElement> stackTrace = new ArrayList<>( Arrays.asList( ex.getStackTrace() ) );

      // on stack overflow, just select the tail of the stack trace, so that
      // we get only the last 512 entries.
      if( ex instanceof StackOverflowError && stackTrace.size() > 512 ) {
        // Frame 0 is the most recent call, so the kept tail holds the outermost 512 frames, e.g.
        // of 1024 frames indices 512 to 1023 remain.
        stackTrace = stackTrace.subList( stackTrace.size() - 512, stackTrace.size() );
      }

      for( StackTraceElement el : stackTrace ) {
        String line = el.toString();

        // Filtering only happens with enabled settings; without settings every frame is written as
        // is.
        if( settings != null && settings.isEnabled() ) {
          String clname = el.getClassName();

          // try to load the class of the stack frame
          try {
            Class c = Class.forName( clname );
            ClassLoader loader = c.getClassLoader();
            // Classes from the bootstrap loader have a null loader and keep their frame text; only
            // classes from another non-null loader are hidden.
            if( loader != null && loader != localLoader ) {
              // the element has a different loader.
              line = "<unknown>";
            }
          } catch( ClassNotFoundException e ) {
            // failed to find the class.
            if( notFound == null ) {
              notFound = e;
            }

            line = "<unknown>";
          }
        }

        writer.write( "\tat " + line + "\n" );
        // A NUL separator keeps adjacent frames apart in the key used by submitException to spot
        // duplicates.
        key.append( line );
        key.append( "\0" );
      }
    }

    return new BlockSplit( key.toString(), notFound );
  }

  /**
   * Comparison keys of traces already sent in this process; entries are only added, never removed.
   */
  private final Set sentTraces = new HashSet();

  /**
   * Package-visible so BugFileCleanup can close it; createBugZip closes and replaces it, which is
   * why it is not final.
   */
  PrintWriter writer;
  /**
   * The dialog currently shown, set and cleared inside the UI runnable of showDialog.
   */
  private InternalErrorDialog dialog;
  private int exceptionCount;
  private int dialogCount;
  /**
   * Once set, submitException refuses every later exception.
   */
  private boolean outOfMemorySeen;

  /**
   * Creates or truncates the file and registers a BugFileCleanup so the log is closed and deleted
   * at shutdown.
   */
  private BugReporter(File file, @Nullable ReportSettings settings) throws FileNotFoundException {

    this.file = file;
    this.settings = settings;

    this.writer = new PrintWriter( new OutputStreamWriter( new FileOutputStream( file ), StandardCharsets.UTF_8 ) );
    ShutdownHooks.addHook( new BugFileCleanup( this, "Bug file " + file, file ) );

  }

  public File getFile() {

    return file;
  }

  /**
   * Writes the given header, the start time and the info lines.
   *
   * @param header the header
   */
  public synchronized void writeHeader( String header ) {

    this.writer.println( header );
    this.writer.println( "Start time: " + formatNow() );

    List<String> lines = LogUtils.getInfoLines();
    for( String line : lines ) {
      this.writer.println( line );
    }

    this.writer.println();
  }

  public synchronized void writeMessage( String message ) {

    this.writer.println( formatMessage( message ) );
    this.writer.flush();
  }

  /**
   * Uses the JVM's full printStackTrace, so unlike writeStackTrace nothing here is filtered or
   * limited.
   */
  public synchronized void writeException( Throwable ex ) {

    this.writer.println( formatMessage( ex.getMessage() ) );
    ex.printStackTrace( this.writer );
    this.writer.flush();
  }

  @Nullable
  public File createBugZip( @NotNull Throwable ex, String contact, DialogParent mon ) {

    // Taken before submitException so the logged exception time precedes the counting and sending.
    String nowString = formatNow();

    if(! submitException( null, ex ) ) {
      return null;
    }

    File destFile = new File( this.file.getParentFile(), "bug-" + timestampFormat.format( new Date() ) + ".zip" );

    try {
      synchronized( this ) {
        ClassNotFoundException e = null;

        this.writer.println( "Exception time: " + nowString );
        this.writer.println( "-- BEGIN STACKTRACE --" );

        try {
          // The second part of the split is the first class-loading failure, or null.
          e = (ClassNotFoundException) writeStackTrace( ex, this.writer, this.settings ).getSecond();
        } catch( IOException e1 ) {
          this.writer.println( "<failure>" );
        }

        this.writer.println( "-- END STACKTRACE --" );

        if( e != null ) {
          Logger2 crashLog = LoggerFactory.getLogger( "q.bugfile" );
          crashLog.error( e.getMessage(), e );
        }

        // copy the current file into a zip file
        this.writer.close();

        try {
          try( ZipOutputStream zipOut = new ZipOutputStream( new FileOutputStream( destFile ) ) ) {
            zipOut.putNextEntry( new ZipEntry( "bug.txt" ) );

            try( InputStream in = new FileInputStream( this.file ) ) {
              FileUtils2.copyStream( in, zipOut );
            }
          }
        } finally {
          // reopen the current file for appending
          this.writer = new PrintWriter( new OutputStreamWriter( new FileOutputStream( this.file, true ), StandardCharsets.UTF_8 ) );
        }
      }
    } catch( IOException ioEx ) {
      ioEx.printStackTrace();

      LoggerFactory.getLogger( "q.bugfile" ).error( ioEx.getMessage(), ioEx );

      String name = "Internal Error";
      StringBuilder detailsBuilder = new StringBuilder();
      detailsBuilder.append( "Could not copy file\n" );
      detailsBuilder.append( this.file );
      detailsBuilder.append( "\n to \n" );
      detailsBuilder.append( destFile );
      detailsBuilder.append( "." );
      String details = detailsBuilder.toString();

      StringBuilder nextStepsMessageBuilder = new StringBuilder();
      nextStepsMessageBuilder.append( "This file contains important information on an internal error.\n" );
      nextStepsMessageBuilder.append( "Please report this problem to " );
      nextStepsMessageBuilder.append( contact );
      nextStepsMessageBuilder.append( " and send the file\n" );
      nextStepsMessageBuilder.append( this.file );
      nextStepsMessageBuilder.append( "\nas attachment." );
      String nextStepsMessage = nextStepsMessageBuilder.toString();

      Dialogs.showMessageAsync( name, details, nextStepsMessage, false, mon );
    }

    return destFile;
  }

  /**
   * If createBugZip refuses there is no dialog. While a dialog is open, a new error only calls
   * disableConfirmation on it; otherwise the count rises and a new dialog is made, e.g. with
   * maxDialogs 3 the fourth gets false. Closing the dialog clears the field so the next error
   * opens a fresh one.
   */
  public void showDialog( Throwable ex, String contact, CrashReportFactory crashReportFactory, DialogParent mon ) {

    // create the bug zip
    File file = createBugZip( ex, contact, mon );
    if( file == null ) {
      return;
    }

    UiThread.asyncExec( () -> {
      if( BugReporter.this.dialog != null ) {
        BugReporter.this.dialog.disableConfirmation();
      } else {
        BugReporter.this.dialogCount++;
        InternalErrorDialog dlg = crashReportFactory.createInstance( file, maxDialogs == 0 || BugReporter.this.dialogCount <= maxDialogs, mon );
        BugReporter.this.dialog = dlg;
        dlg.show( option -> BugReporter.this.dialog = null );
      }
    } );
  }

  /**
   * @param baseMessage an optional message that precedes the throwable if it is not null.
   * @param t           the throwable.
   * @return true iff the exception should be added to the report
   */
  public boolean submitException( @Nullable String baseMessage, Throwable t ) {

    Logger2 crashLog = getLogger();

    int exceptionCount;
    synchronized( this ) {
      // The incremented value is copied to a local so the cap check and the report use the count
      // of this call even if others run at once.
      exceptionCount = ++this.exceptionCount;
    }

    if( exceptionCount > maxBugZipFiles ) {
      crashLog.warn( "Too much exceptions, not sending any more." );
      return false;
    }

    if( this.settings == null || crashReporter == null || !crashReporter.isSelected() ) {
      // sending is disabled
      return true;
    }

    // The message is built by a supplier so the string is only made when trace logging asks for
    // it.
    crashLog.trace( () ->
                {
                  return "Sending " + t.getClass();
                } );

    synchronized( this ) {
      if( this.outOfMemorySeen ) {
        return false;
      }
      if( t instanceof OutOfMemoryError ) {
        this.outOfMemorySeen = true;
      }
    }

    StringWriter sw = new StringWriter();
    String comparisonKey;
    try {
      if( baseMessage != null ) {
        sw.write( baseMessage );
      }
      comparisonKey = (String) writeStackTrace( t, sw, this.settings ).getFirst();
    } catch( IOException e ) {
      writeMessage( "FAILED TO SEND STACK TRACE." );
      crashLog.error( e.getMessage(), e );
      // The trace could not be built, so nothing is sent, yet true still lets createBugZip make
      // the zip.
      return true;
    }

    // add it to the sent traces
    synchronized( this ) {
      // The key holds only frames, so two exceptions of different types ending in the same frames
      // count as one trace.
      if(! this.sentTraces.add( comparisonKey ) ) {
        crashLog.debug( "Ignoring already sent stack trace." );
        return false;
      }
    }

    // send the stack trace
    sendReport( sw.toString(), exceptionCount, null, -1, null);

    return true;
  }

  /**
   * Returns at once when sending is off. The thread is described here on the caller's thread,
   * because the upload runs on the executor. A non-null crashFile selects the crash URL and adds
   * crashfile lines and a CRASHTRACE section; otherwise the plain URL and STACKTRACE are used. Any
   * failure is written to the log file and to the logger.
   */
  public void sendReport(final String stackOrCrashtrace, final int exceptionCount, final @Nullable String crashFile,
                         final long crashFileSize, @Nullable final String problems)
  {
    if ( this.settings == null || crashReporter == null || !crashReporter.isSelected() ) {
      return;
    }

    final String thread = describeThread( Thread.currentThread() );

    TaskContext executor = this.settings.getExecutor();

    executor.execute( () -> {
      Logger2 crashLog = getLogger();

      try {

        final String url;
        if( crashFile != null ) {
          url = this.settings.getCrashUrl();
        } else {
          url = this.settings.getUrl();
        }
        URL targetURL = new URL( url );

        List<Proxy> candidates = new ArrayList<Proxy>();
        try {
          // ask the default proxy selector for candidates
          candidates.addAll( ProxySelector.getDefault().select( targetURL.toURI() ) );
        } catch( URISyntaxException e ) {
          crashLog.error( e.getMessage(), e );
        }

        HttpURLConnection conn = null;
        // The loop does not stop at the first success; conn ends as the last candidate that
        // opened, and only if none did is the default connection used.
        for( Proxy p : candidates ) {
          try {
            conn = (HttpURLConnection) targetURL.openConnection( p );
          } catch( IOException e ) {
            crashLog.debug( e.getMessage() );
          }
        }
        if( conn == null ) { // use standard connection
          conn = (HttpURLConnection) targetURL.openConnection();
        }

        // Ten seconds each for connecting and reading, so a stalled server only holds the executor
        // thread that long.
        conn.setConnectTimeout( 10000 );
        conn.setReadTimeout( 10000 );
        conn.setDoOutput( true );
        conn.setRequestMethod( "POST" );

        // send the text
        conn.connect();
        try( OutputStream out = conn.getOutputStream() ) {
          // The body is plain text: the wrapped notice, a blank line, key=value lines under
          // HEADER, a blank line, then the section name and the trace.
          String statement = "This crash footprint has been created automatically and will be sent to "
                             + targetURL
                             + " for the purposes of quality assurance for "
                             + AppLocations.getSecondaryPath() + "."
                             + " This footprint does not contain any sensitive information nor any information from your repositories.";
          statement = TextWrap.wrap( statement, 75 );

          writeLine( out, statement );

          writeLine( out, "" );

          writeLine( out, "HEADER" );
          writeLine( out, "time=" + timestampFormat.format( new Date() ) );
          writeLine( out, "run=" + getSessionId() );
          if( crashFile != null ) {
            writeLine( out, "crashfile=" + crashFile );
            writeLine( out, "crashfileSize=" + crashFileSize );
          }
          if( problems != null ) {
            writeLine( out, "problems=" + problems );
          }
          writeLine( out, "debugging=" + debugging );
          writeLine( out, "version=" + this.settings.getVersionInfo().getVersion() );

          Integer build = this.settings.getVersionInfo().getBuildNumber();
          writeLine( out, "build=" + (build != null ? build : "") );

          String specialBuild = this.settings.getVersionInfo().getCommitId();
          writeLine( out, "buildid=" + (specialBuild != null ? specialBuild : "") );

          writeLine( out, "machine=" + crashReporter.getDescription() );
          writeLine( out, "os=" + SystemProps.osName );
          writeLine( out, "osv=" + SystemProps.osVersion );
          writeLine( out, "osarch=" + System.getProperty( "os.arch" ) );
          // Bytes divided twice by 1024, i.e. MiB, e.g. 4294967296 gives 4096.
          writeLine( out, "maxmem=" + (Runtime.getRuntime().maxMemory() / 1024 / 1024) );
          // include the VM name, e.g. OpenJDK 64-Bit Server VM
          String jdkName = SystemProps.getSystemProperty( "java.vm.name" );
          writeLine( out, "java=" + JavaVersionCheck.getRuntimeVersion() + " (" + jdkName + ")" );

          // calc uptime in hours
          long uptime = ManagementFactory.getRuntimeMXBean().getUptime();
          // 3.6E06 ms make an hour, e.g. 5400000 ms gives 1.5, printed as 1.50.
          double uptimeInHours = (double) uptime / 3.6E06;
          writeLine( out, "uptime=" + decimalFormat.format( uptimeInHours ) );
          writeLine( out, "thread=" + thread );
          writeLine( out, "exceptionCount=" + exceptionCount );
          writeLine( out, "swtVersion=" + UiThread.getSwtVersion() );

          writeLine( out, "" );

          if( crashFile != null ) {
            writeLine( out, "CRASHTRACE" );
          } else {
            writeLine( out, "STACKTRACE" );
          }

          out.write( stackOrCrashtrace.getBytes( StandardCharsets.UTF_8 ) );
          out.flush();

          // wait for the http response - ignore response.
          conn.getInputStream().read();
        }
      } catch( Throwable ex ) {
        writeMessage( "FAILED TO SEND STACK TRACE." );
        crashLog.error( ex.getMessage(), ex );
      }
    } );
  }

  @NotNull
  private String formatNow() {

    // A new SimpleDateFormat on each call means no formatter instance is shared between threads.
    return new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" ).format( new Date() );
  }

  /**
   * Prefixes the message with the process uptime and the current thread's toString; a null message
   * appears as "null".
   */
  private String formatMessage( String message ) {

    StringBuilder sb = new StringBuilder();
    DateFormats.formatDuration( LoggerFactory.getUptime(), false, sb );
    sb.append( " " );
    sb.append( Thread.currentThread() );
    sb.append( " " );
    sb.append( message );
    return sb.toString();
  }

  /**
   * Writes UTF-8 bytes plus a single LF; it does not flush.
   */
  private static void writeLine( OutputStream out, String s ) throws IOException {

    out.write( s.getBytes( StandardCharsets.UTF_8 ) );
    out.write( '\n' );
  }

  private static Logger2 getLogger() {

    return LoggerFactory.getLogger( "q.bugfile" );
  }

  /**
   * Returns "swt" for the UI thread, else the thread's class name, not its name, e.g.
   * "java.lang.Thread".
   */
  private static String describeThread( @NotNull Thread currentThread ) {

    if( UiThread.isSwtThread( currentThread ) ) {
      return "swt";
    }
    return currentThread.getClass().getName();
  }


  /**
   * This method tries to extract the library name from an UnsatisfiedLinkError.
   */
  @Nullable
  private static String extractLibraryName( @Nullable String message ) {

    String result = message;
    if( message == null ) {
      return result;
    }

    StringBuilder tail = new StringBuilder();
    // keep all parts that do not contain a File.separator
    for( String part : (List<String>) CollectionUtils.reversed( TextUtils.splitWithDelimiters( message, " ", false ) ) ) {
      if( part.contains( File.separator ) ) {
        continue;
      } else {
        tail.insert( 0, part );
        tail.insert( 0, " " );
      }
    }

    boolean win = Platform2.isWindows();
    String libExt = win ? ".dll" : ".so";
    // If the extension is absent this is -1, the loop is skipped and no library name is added.
    int libExtEndIdx = result.indexOf( libExt );
    int libExtStartIdx = libExtEndIdx;

    // walk backwards through path until we see the next dir
    while( libExtStartIdx >=0 && result.charAt( libExtStartIdx ) != File.separatorChar ) {
      libExtStartIdx--;
    }

    // Stays -1 when no separator precedes the extension, so a bare name is not prefixed.
    if( libExtStartIdx >= 0 ) {

      // drop the separator itself
      if( result.charAt( libExtStartIdx ) == File.separatorChar ) {
        libExtStartIdx++;
      }

      String libName = result.substring( libExtStartIdx, libExtEndIdx + libExt.length() );
      tail.insert( 0, libName + ": " );
    }

    return tail.toString().trim();
  }
}
