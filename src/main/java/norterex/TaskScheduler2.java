package norterex;

import java.io.File;

public interface TaskScheduler2 {

    /**
     * Schedules the task to run when all frames of the given file are idle.
     */
    void schedule( File file, Runnable runnable, ViewState state );

    /**
     * Schedules the given task to run when all frames are idle.
     */
    void schedule( Runnable task );

}
