/*
 * Runs commands one at a time. When idle, submit starts a command at once; while busy, it queues
 * the command instead. submitNext is meant to be called when the running command finishes: it
 * starts queued commands in order until an async one is running or the queue is empty. The started
 * flag, guarded by lock, records whether something is in progress, and onComplete callbacks run
 * after the lock is released.
 */
package uk.co.galnorio.thermalib.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public abstract class CommandQueue {

    interface Command {
        public boolean isAsync();
        public boolean start();
        public void onComplete(Status status);
    }

    public static abstract class AsyncCommand implements Command {
        public boolean isAsync() {
            return true;
        }
    }

    public static abstract class SyncCommand implements Command {
        public boolean isAsync() {
            return false;
        }
    }

    public enum Status {
        SUCCEEDED,
        FAILED,
        QUEUE_REJECTED,
        QUEUE_ACCEPTED,
        UNKNOWN
    }

    private final Queue<Command> queue = new LinkedList<>();
    private Object lock = new Object();
    private boolean  started = false;

    public void submit(Command cmd) {
        Status status = Status.UNKNOWN;

        synchronized(lock) {
            if (started) {
                // A queued command gets QUEUE_ACCEPTED here, and later gets a second onComplete
                // with SUCCEEDED or FAILED when submitNext starts it.
                final boolean accepted = queue.offer(cmd);
                status = accepted ? Status.QUEUE_ACCEPTED
                        : Status.QUEUE_REJECTED ;
            } else {
                boolean result = cmd.start();
                if (result) {
                    status = Status.SUCCEEDED;
                    started = true;
                }
                else
                    status = Status.FAILED;

            }
        }
        // Runs after the lock is released, so other threads are not blocked while the callback
        // runs.
        cmd.onComplete(status);
    }

    public void submitNext() {
        Command head = null;
        List<Command> errored = new ArrayList<>();
        synchronized(lock) {
            if (started) {
                // Start queued commands until an async one is running; sync ones are dropped once started.
                while (true) {
                    head = queue.poll();
                    if (head != null) {
                        if (!head.start()) {
                            errored.add(head);
                            continue;
                        }
                        if (!head.isAsync())
                            continue;
                    }
                    // An empty queue clears started, so the next submit starts its command
                    // directly; e.g. a queue of sync A then async B starts A, then B, and leaves
                    // started true.
                    if (head == null)
                        started = false;
                    break;
                }
            }
        }
        if (head != null)
            head.onComplete(Status.SUCCEEDED);
        for (Command cmd : errored)
            cmd.onComplete(Status.FAILED);
    }


    public void reset() {
        synchronized(lock) {
            // Only drops pending commands; started keeps its value.
            queue.clear();
        }
    }
}
