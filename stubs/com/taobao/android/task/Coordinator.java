package com.taobao.android.task;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the host's task coordinator (outside framework code): runs posted tasks on a
 * background thread, one after another.
 */
public class Coordinator {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** A task with a name for the logs. */
    public abstract static class TaggedRunnable implements Runnable {
        protected final String tag;

        public TaggedRunnable(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return tag;
        }
    }

    public static void postTask(TaggedRunnable task) {
        EXECUTOR.execute(task);
    }
}
