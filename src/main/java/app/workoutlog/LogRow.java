package app.workoutlog;

// one of these represents a row in the list of visible log entries
public class LogRow {
  /**
   * Type 1 marks a day row; WorkoutLogAdapter treats any other value as a run row.
   */
  public int type;
  public int workoutIndex;
  public int runIndex;
  public int dataIndex;

  private LogRow() {
  }

  private static LogRow allocate() {
    return new LogRow();
  }

  public static LogRow create(int type, int workoutIndex, int runIndex, int dataIndex) {
    LogRow logRow = allocate();
    logRow.type = type;
    logRow.workoutIndex = workoutIndex;
    logRow.runIndex = runIndex;
    logRow.dataIndex = dataIndex;
    return logRow;
  }
}
