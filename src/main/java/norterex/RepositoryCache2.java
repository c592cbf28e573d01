/*
 * Supplies the charset and line separator used to read and write one repository file. forRevision
 * resolves the charset from the repository's GUI encoding setting, falling back to the platform
 * file encoding. It resolves the line ending from git attributes and the repository config, then
 * wraps both in a CharsetStreamFactory that does the actual reading and writing.
 * detectLineSeparatorsFor settles the line ending in a fixed order: the file's eol attribute, then
 * its text attribute combined with the config's eol, then the autocrlf setting. A separator set
 * through setLineSeparators overrides the one from the delegate.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

import org.eclipse.jgit.lib.CoreConfig.AutoCRLF;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RepositoryCache2 implements Identified
{
  private static final Logger2 log = LoggerFactory.getLogger( "norterex.text.support" );

  /**
   * A config that fails to open is swallowed and treated like a missing value, so this always
   * returns a charset name: the GUI encoding if set, else defaultAttribute.
   */
  @NotNull
  public static String resolveEncoding( @NotNull Changeset repository, @NotNull GitExecutor gitExecutor )
  {
    final RepositoryRoot repo = repository.getRoot();
    NorteRexConfig config;
    try
    {
      config = NorteRexConfig.open( repo.getDirectory(), gitExecutor.getFs() );
    }
    catch ( NorteRexException e )
    {
      config = null;
    }

    if ( config == null )
      return RepositoryCache2.defaultAttribute;

    final String guiEncoding = config.getValue( ConfigKey.guiEncoding );
    return guiEncoding != null
      ? guiEncoding
      : RepositoryCache2.defaultAttribute;
  }

  /**
   * Never fails on I/O: an IOException from line-ending detection is only logged, and a null
   * result becomes LineEnding.SYSTEM, so callers always get a usable codec.
   */
  public static RepositoryCache2 forRevision( @NotNull Changeset repository, boolean readGitAttributes, GitExecutor gitExecutor )
  {
    LineEnding lineEnding = null;
    try
    {
      lineEnding = detectLineSeparators( repository, readGitAttributes, gitExecutor );
    }
    catch ( IOException ex )
    {
      log.error( ex.getMessage() );
    }

    // on error return system default:
    if ( lineEnding == null )
      lineEnding = LineEnding.SYSTEM;

    // The charset is resolved independently of the line ending, so the config is opened a second
    // time here.
    final String charsetName = resolveEncoding( repository, gitExecutor );

    final CharsetStreamFactory textStreamFactory = new CharsetStreamFactory(
      new CharsetReaderFactory( charsetName ),
      new CharsetWriterFactory( charsetName ),
      LineSeparator.ofNullable( lineEnding.getValue() ),
      true );

    return new RepositoryCache2( charsetName, textStreamFactory );
  }

  /**
   * Attributes are loaded only when readGitAttributes is true, and a load failure is logged as a
   * warning and left null. A config that fails to open is also left null; detectLineSeparatorsFor
   * treats either null as absent.
   */
  @Nullable
  public static LineEnding detectLineSeparators( Changeset repository, boolean readGitAttributes, @NotNull GitExecutor gitExecutor ) throws IOException
  {
    RuleSet attributes = null;
    if ( readGitAttributes )
    {
      try
      {
        attributes = RuleSet.forPath( repository.getRoot().getDirectory(), repository.getRepoPath() );
      }
      catch ( NorteRexException ex )
      {
        log.warn( ex.getMessage() );
      }
    }

    final RepositoryRoot repo = repository.getRoot();
    NorteRexConfig config;
    try
    {
      config = NorteRexConfig.open( repo.getDirectory(), gitExecutor.getFs() );
    }
    catch ( NorteRexException e )
    {
      config = null;
    }

    return detectLineSeparatorsFor( repository.getRepoPath(), repository.getFile(), attributes, config );
  }

  /**
   * Determines the line separators to use for the passed in file from its git attributes and the repository config.
   *
   * @param localPath       Local path of the file to check
   * @param file            File to check
   * @param attributes      The git attributes
   * @param gitConfig       The git repository config
   * @return the determined line separator, or {@code null} if none could be determined
   *
   * @throws IOException if reading the file fails
   */
  @Nullable
  public static LineEnding detectLineSeparatorsFor(
    @NotNull UnixPath localPath,
    @NotNull File file,
    @Nullable RuleSet attributes,
    @Nullable NorteRexConfig gitConfig ) throws IOException
  {
    // Stays null unless the text attribute is set, and null tells the caller to use its own
    // fallback.
    LineEnding lineEnding = null;

    log.debug( "determine line separators for " + file + " (" + localPath + ")" );
    if ( attributes != null )
    {
      final String eol = attributes.valueOf( localPath );
      log.debug( " ... eol = " + eol );
      // An explicit eol attribute wins outright, before the config or autocrlf are consulted.
      if ( "lf".equals( eol ) )
        return LineEnding.UNIX;
      if ( "crlf".equals( eol ) )
        return LineEnding.WINDOWS;

      final TriState text = (TriState) attributes.getAttributes( localPath ).getFirst();
      log.debug( " ... text = " + text );
      if ( text != null )
      {
        // text=false marks a binary file; returning here also skips the autocrlf rules below.
        if ( text == TriState.FALSE )
        {
          return null; // for binary files, just return fallback
        }
        // With text set, the config's eol picks the ending: "lf" gives UNIX, "crlf" gives WINDOWS,
        // and any other value or a missing config gives SYSTEM.
        if ( gitConfig != null )
        {
          final String eol2 = gitConfig.getEol();
          if ( "lf".equals( eol2 ) )
            lineEnding = LineEnding.UNIX;
          else if ( "crlf".equals( eol2 ) )
            lineEnding = LineEnding.WINDOWS;
          else
            lineEnding = LineEnding.SYSTEM;
        }
        else
        {
          lineEnding = LineEnding.SYSTEM;
        }
      }
      log.debug( " ... attributes lineSeparators = " + lineEnding );
    }

    // Without a config, the attribute-derived value, possibly null, is final.
    if ( gitConfig == null )
    {
      log.debug( " ... config = null" );
      return lineEnding;
    }

    final AutoCRLF autoCrlf = gitConfig.getAutoCrlf();
    log.debug( " ... autoCrlf = " + autoCrlf );
    // autocrlf=true overrides an attribute-derived result. For example, with no eol attribute,
    // text set and config eol "lf", lineEnding is UNIX, yet this returns WINDOWS.
    if ( autoCrlf == AutoCRLF.TRUE )
      return LineEnding.WINDOWS;

    // autocrlf=input keeps whatever endings the file already has, so the file is parsed as UTF-8
    // and its detected ending returned. The parse uses CancelToken.NEVER, and a cancellation is
    // rethrown as RegistrationException.
    if ( autoCrlf == AutoCRLF.INPUT )
    {
      final ParsedDocument document;
      try
      {
        document = ParsedDocument.parse(
          new FileStreamSource( file ),
          new Utf8ReaderFactory(),
          null,
          CancelToken.NEVER );
      }
      catch ( TaskCancelledException ex )
      {
        throw new RegistrationException( ex );
      }

      final LineEnding input = document.getLineEnding();
      log.debug( " ... input = " + input );
      return input;
    }

    // autocrlf false or unset keeps the attribute result, which may be null.
    log.debug( " ... final lineSeparators = " + lineEnding );
    return lineEnding;
  }

  /**
   * Private; instances are created only by forRevision.
   */
  private RepositoryCache2( @NotNull String name, @NotNull TextCodec delegate )
  {
    this.name = name;
    this.delegate = delegate;
  }

  @Override
  @NotNull
  public Reader createReader( @NotNull InputStreamSource inputSource ) throws IOException
  {
    final Reader reader = delegate.createReader( inputSource );
    if ( reader == null )
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    return reader;
  }

  @Override
  @NotNull
  public Writer createWriter( @NotNull OutputStream outputStream ) throws IOException
  {
    final Writer writer = delegate.createWriter( outputStream );
    if ( writer == null )
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    return writer;
  }

  /**
   * An override set through setLineSeparators takes precedence; passing null there restores the
   * delegate's separator.
   */
  @Override
  public LineSeparator getLineSeparator()
  {
    return lineSeparators != null
      ? lineSeparators
      : delegate.getLineSeparator();
  }

  @Override
  @NotNull
  public String getName()
  {
    final String name = this.name;
    if ( name == null )
      throw new IllegalStateException( String.format( "@NotNull method must not return null" ) );
    return name;
  }

  public void setLineSeparators( @Nullable LineSeparator lineSeparators )
  {
    this.lineSeparators = lineSeparators;
  }

  /**
   * Fallback charset name used whenever no GUI encoding can be read.
   */
  private static final String defaultAttribute = SystemProps.fileEncoding;
  private final TextCodec delegate;
  private final String name;
  /**
   * The only mutable field; it holds the override applied by getLineSeparator.
   */
  private LineSeparator lineSeparators;
}
