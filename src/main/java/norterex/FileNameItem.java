/*
 * Completion entry for a file name whose getLength stops before the extension.
 */
package norterex;

class FileNameItem extends CompletionItem {
    final FileNameCompleter owner;

    FileNameItem(FileNameCompleter owner, final String plainName) {
        super(plainName);
        this.owner = owner;
    }

    @Override
    public int getLength() {
        // Place cursor just before extension
        int end = text.length();
        int dot = text.lastIndexOf( '.' );
        int sep1 = text.lastIndexOf( '/' );
        int sep2 = text.lastIndexOf( '\\' );
        int sep = Math.max( sep1, sep2 );
        // "Foo.java" gives 3, while ".gitignore" and "dir.v2/readme" keep their full length,
        // because the dot starts the name or sits in a folder.
        if ( dot > 0 && dot > sep + 1 ) {
            end = dot;
        }
        return end;
    }
}
