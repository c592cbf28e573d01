/*
 * Snapshot of a line source's lines, plus static helpers that split a line into its text and its
 * trailing run of \r and \n characters.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

public class LineList
{
    private final List lines;

    /**
     * Reads every line once up front, so later edits to the source do not show in the list.
     */
    public static LineList of(LineSource source)
    {
        List lines = new ArrayList(source.getLineCount());
        for(int i = 0; i < source.getLineCount(); i++)
            lines.add(source.getLine(i));

        return new LineList(lines);
    }

    /**
     * Strips the whole trailing run of \r and \n, not just one break: "a\r\n" gives "a" and
     * "a\n\n" gives "a"; a line with no break is returned as the same object.
     */
    public static String trimLineEnd(String line)
    {
        int end;
        for(end = line.length(); end > 0; end--)
        {
            int c = line.charAt(end - 1);
            if(!isNewlineChar((char)c))
                break;
        }

        if(end >= line.length())
            return line;
        else
            return line.substring(0, end);
    }

    /**
     * Counterpart of trimLineEnd that returns the stripped run, so trimLineEnd(s) +
     * getLineEnding(s) equals s; a line without a break gives "".
     */
    public static String getLineEnding(String line)
    {
        int end;
        for(end = line.length(); end > 0; end--)
        {
            int c = line.charAt(end - 1);
            if(!isNewlineChar((char)c))
                break;
        }

        if(end >= line.length())
            return "";
        else
            return line.substring(end);
    }

    public static boolean isNewlineChar(char c)
    {
        return c == '\r' || c == '\n';
    }

    public static boolean endsWithNewline(String line)
    {
        return line.endsWith("\n") || line.endsWith("\r\n") || line.endsWith("\r");
    }

    private LineList(List lines)
    {
        this.lines = lines;
    }

    public int size()
    {
        return lines.size();
    }

    public String getLine(int index)
    {
        return (String)lines.get(index);
    }
}
