package norterex;

/**
 * Kind of change a file went through in a commit.
 */
public enum ChangeKind2 {
  ADDITION,
  MODIFICATION,
  REMOVAL,
  RENAME,
  ;
}
