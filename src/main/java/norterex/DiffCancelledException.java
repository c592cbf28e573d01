package norterex;

public class DiffCancelledException extends Exception {  }
