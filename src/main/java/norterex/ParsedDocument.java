/*
 * Reads a text source into a list of lines plus the line ending found while reading, through a
 * reader that stops when a cancel token is set. The File overload wraps the file in a stream
 * source and passes a token that is never cancelled, so a cancellation there becomes a
 * RegistrationException. The stream overload creates the reader, wraps it for cancellation, lets
 * LineCollector gather the lines and ending, and closes the reader on every exit. Each explicit
 * argument null check throws IllegalArgumentException naming the argument's position.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ParsedDocument
{
    private final List elements;
    private final LineEnding parseOptions;

    @NotNull
    public static ParsedDocument parse(@NotNull File file, @NotNull ReaderFactory readerFactory)
        throws IOException
    {
        if(file == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "0"
            }));
        }
        if(readerFactory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "1"
            }));
        }
        ParsedDocument d;
        try
        {
            // With CancelToken.NEVER a cancellation is not expected here; the catch turns it into
            // a runtime RegistrationException, so this overload declares only IOException.
            d = parse(new FileStreamSource(file), readerFactory, null, CancelToken.NEVER);
        }
        catch(TaskCancelledException e)
        {
            throw new RegistrationException();
        }
        // The stream overload either returns a new document or throws, so this branch is not
        // reached.
        if(d == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        } else
        {
            return d;
        }
    }

    /**
     * parseOptions may be null and goes straight to LineCollector; the ending kept in the document
     * is the one the collector reports, not parseOptions.
     */
    @NotNull
    public static ParsedDocument parse(@NotNull InputStreamSource streamSource, @NotNull ReaderFactory readerFactory, @Nullable LineEnding parseOptions, @NotNull CancelToken cancelToken)
        throws IOException, TaskCancelledException
    {
        if(streamSource == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "0"
            }));
        }
        if(readerFactory == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "1"
            }));
        }
        if(cancelToken == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "3"
            }));
        }
        // Starts as null so the finally block can run even when createReader or wrap throws first;
        // closeQuietly then receives null.
        Reader reader = null;
        try
        {
            // The wrapped reader polls the token while reading; a cancellation surfaces as
            // ReadCancelledException, which is converted below.
            reader = CancellableReader.wrap(readerFactory.createReader(streamSource), () -> {

                // cancelToken was already checked non-null above, so this branch is not reached.
                if(cancelToken == null)
                {
                    throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                        "0"
                    }));
                } else
                {
                    return Boolean.valueOf(cancelToken.isCancelled());
                }

            });

            // Any cancellation or read error raised while collecting propagates from these calls.
            LineCollector collector = new LineCollector(reader, parseOptions);
            List lines = collector.getLines();
            LineEnding lineEnding = collector.getLineEnding();
            ParsedDocument parsedDocument1 = new ParsedDocument(lines, lineEnding);
            return parsedDocument1;
        }
        catch(ReadCancelledException e)
        {
            // Converted so callers deal only with the declared TaskCancelledException.
            throw new TaskCancelledException(e);
        }
        finally
        {
            // Runs on every exit path, including the converted cancellation, so the reader opened
            // above is released.
            FileUtils2.closeQuietly(reader);
        }
    }

    /**
     * Private, so instances come only from parse; the LineEnding argument is stored in the field
     * named parseOptions.
     */
    private ParsedDocument(@NotNull List elements, @NotNull LineEnding parseOptions)
    {
        if(elements == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "0"
            }));
        }
        if(parseOptions == null)
        {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] {
                "1"
            }));
        } else
        {
            this.elements = elements;
            this.parseOptions = parseOptions;
            return;
        }
    }

    /**
     * Returns the stored list itself, so callers share it with this document.
     */
    @NotNull
    public List getElements()
    {
        List s = elements;
        if(s == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        } else
        {
            return s;
        }
    }

    @NotNull
    public LineEnding getLineEnding()
    {
        LineEnding o = parseOptions;
        if(o == null)
        {
            throw new IllegalStateException(String.format("@NotNull method must not return null", new Object[0]));
        } else
        {
            return o;
        }
    }
}
