package norterex;

/**
 * Kind of change a file went through in a commit.
 */
public enum CommitChangeKind {
  ADDITION,
  MODIFICATION,
  REMOVAL,
  RENAME,
  ;
}
