package com.jalrovex.supernova.businesslogic;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs background operations on a shared thread pool.
 * 
 */
public class TaskExecutor {
    /**
     * Each task gets an idle or new thread, so long-running tasks never block each other.
     */
    private static ExecutorService executor = Executors.newCachedThreadPool();
    
    public static void execute(Runnable r) {
        executor.execute(r);
    }
}
