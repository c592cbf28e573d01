/*
 * Where an ignore pattern is written; topLevel marks the two scopes that apply from the repository
 * root.
 */
package norterex;

public enum IgnoreScope {
    parentDir(false),
    rootDir(true),
    excludesFile(true)
    ;

    public final boolean topLevel;

    IgnoreScope(boolean topLevel) {
        this.topLevel = topLevel;
    }
}
