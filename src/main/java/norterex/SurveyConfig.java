/*
 * Holds one survey definition parsed by read from a line-based text stream. The first eight lines
 * are required and come in fixed order: id, feedback URL, name, short name, title, contact prompt,
 * description and question label. Each following line is one tab-separated option, and parsing
 * stops at the first line that trimToNull maps to null. Callers only read through getters, and the
 * option list is exposed read-only.
 */
package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class SurveyConfig
{
  @NotNull
  private final String id;
  @NotNull
  private final String name;
  @NotNull
  private final String shortName;
  @NotNull
  private final String title;
  @NotNull
  private final String contactPrompt;
  @NotNull
  private final String description;
  @NotNull
  private final String questionLabel;
  @NotNull
  private final URL feedbackUrl;

  /**
   * Holds SurveyOption objects in the order they appear in the input.
   */
  @NotNull
  private final List options;


  @NotNull
  public static SurveyConfig read(@NotNull final InputStream input) throws IOException
  {
    // InputStreamReader uses the platform default charset here. The reader is not closed, so the
    // caller still owns the stream.
    final BufferedReader reader = new BufferedReader(new InputStreamReader(input));
    final String id = readRequiredLine(reader);
    // A malformed second line throws MalformedURLException, which is an IOException.
    final URL feedbackUrl = new URL(readRequiredLine(reader));
    final String name = readRequiredLine(reader);
    final String shortName = readRequiredLine(reader);
    final String title = readRequiredLine(reader);
    final String contactPrompt = readRequiredLine(reader);
    final String description = readRequiredLine(reader);
    final String questionLabel = readRequiredLine(reader);

    final List options = new ArrayList();
    // Parsing stops at the first line for which trimToNull yields null, and that includes end of
    // stream. Lines after that point are never read.
    String line = TextUtils.trimToNull(reader.readLine());
    while (line != null) {
      options.add(parseOption(line));
      line = TextUtils.trimToNull(reader.readLine());
    }

    return new SurveyConfig(id, name, shortName, title, contactPrompt, description, questionLabel, feedbackUrl,
       options);
  }


  public SurveyConfig(@NotNull final String id, @NotNull final String name, @NotNull final String shortName, @NotNull final String title, @NotNull final String contactPrompt, @NotNull final String description, @NotNull final String questionLabel, @NotNull final URL feedbackUrl, @NotNull final List options)
  {
    this.id = id;
    this.name = name;
    this.shortName = shortName;
    this.title = title;
    this.contactPrompt = contactPrompt;
    this.description = description;
    this.questionLabel = questionLabel;
    this.feedbackUrl = feedbackUrl;
    this.options = options;
  }


  @NotNull
  public String getId()
  {
    return this.id;
  }


  @NotNull
  public String getName()
  {
    return this.name;
  }


  @NotNull
  public String getShortName()
  {
    return this.shortName;
  }


  @NotNull
  public String getTitle()
  {
    return this.title;
  }


  @NotNull
  public String getContactPrompt()
  {
    return this.contactPrompt;
  }


  @NotNull
  public String getDescription()
  {
    return this.description;
  }


  @NotNull
  public String getQuestionLabel()
  {
    return this.questionLabel;
  }


  @NotNull
  public URL getFeedbackUrl()
  {
    return this.feedbackUrl;
  }


  @NotNull
  public List getOptions()
  {
    // Returns a read-only view of the stored list, not a copy. The constructor stores the caller's
    // list as given, so the caller's later changes to it still show here.
    return Collections.unmodifiableList(this.options);
  }


  @Nullable
  private static SurveyOption parseOption(@NotNull final String line) throws IOException
  {
    // Example: tokens [x, Dark theme, Shown below] give a non-yes/no option labelled "Dark theme"
    // with hint "Shown below". Tokens [o, Yes] give a yes/no option with no hint.
    final List tokens = TextUtils.splitWithDelimiters(line, "\t", false);
    final int size = tokens.size();
    // Two tokens mean type and label, and a third adds a hint. Any other count throws, with the
    // whole line in the message.
    if ((size < 2) || (size > 3))
      throw new IOException("Invalid number of tokens: " + line);

    boolean isYesNo;
    final String type = (String) tokens.get(0);
    // "o" marks a yes/no option, which SurveyDialog shows as a radio button, and "x" marks a
    // checkbox option. Any other type code throws.
    if ("o".equals(type))
      isYesNo = true;
    else if ("x".equals(type))
      isYesNo = false;
    else
      throw new IOException("Invalid type: " + type);

    return new SurveyOption(isYesNo, (String) tokens.get(1), size == 3 ? (String) tokens.get(2) : null);
  }


  @NotNull
  private static String readRequiredLine(final BufferedReader reader) throws IOException
  {
    // Only end of stream fails here, so an empty line is accepted as an empty value.
    final String value = reader.readLine();
    if (value == null)
      throw new IOException("Line expected.");
    return value;
  }
}
