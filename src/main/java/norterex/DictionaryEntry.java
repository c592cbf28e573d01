/*
 * Persistable dictionary reference made of a display name and a dictionary file. writeTo stores
 * only the name and the file. readFrom also accepts an "officialFiles" list, whose first element
 * replaces the stored file.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class DictionaryEntry
  implements Persistable, ActionTypes
{
  private File file;
  private String name;

  @Override
  public String label() {
    return TextUtils.trimToEmpty( name );
  }

  @Override
  public String toString() {
    return name + " (" + file + ")";
  }

  public String getName() {
    return name;
  }

  public void setName( String name ) {
    this.name = name;
  }

  public File getFile() {
    return file;
  }

  public void setFile( File file ) {
    this.file = file;
  }

  public boolean isValid() {
    // Valid only when the name is not blank and the file exists as a regular file.
    return TextUtils.trimToNull( name ) != null && file != null && file.isFile();
  }

  @Override
  public void writeTo( @NotNull ValueWriter writer ) {
    writer.putString( "name", name );
    SettingsCodec.writeFile( writer, "file", file );
  }

  @Override
  public void readFrom( @NotNull ValueReader reader )
    throws DataException
  {
    // A missing "name" key keeps the current name, while a missing "file" key resets the file to
    // null.
    name = reader.getString( "name", name );
    file = SettingsCodec.readFile( reader, "file", (File)null );

    List officialFiles = new ArrayList();
    reader.getCollection( "officialFiles", officialFiles );

    // If "officialFiles" holds ["a.dic", "b.dic"], the file becomes a.dic and the value read from
    // "file" is discarded.
    if ( officialFiles.size() > 0 ) {
      file = new File( (String)officialFiles.get( 0 ) );
    }
  }
}
