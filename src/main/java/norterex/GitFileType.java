package norterex;

/**
 * Chooses which section and rule classes the parser creates.
 */
public enum GitFileType {
  GIT_IGNORE,    // .gitignore file
  GIT_ATTRIBUTES // .gitattributes file
}
