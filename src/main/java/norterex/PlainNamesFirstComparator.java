/*
 * Gives BooleanKeyComparator a true key for strings without '/', so "Foo.java" and "src/Foo.java"
 * sort into different groups.
 */
package norterex;

// Place entries with paths last
class PlainNamesFirstComparator extends BooleanKeyComparator {
    final FileNameCompleter owner;

    PlainNamesFirstComparator(FileNameCompleter owner) {
        this.owner = owner;
    }

    protected boolean isPlainName(String completion) {
        return completion.indexOf( '/' ) < 0;
    }

    @Override
    protected boolean matches(Object o) {
        return this.isPlainName( (String)o );
    }
}
