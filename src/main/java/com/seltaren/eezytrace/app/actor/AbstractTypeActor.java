package com.seltaren.eezytrace.app.actor;

import com.seltaren.eezytrace.common.exception.PlatformException;
import com.seltaren.eezytrace.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * In this abstract class, is present the common comportment of our generic actor. Each time, it will lock till a message
 * is available in its queue. When a message is available, it will process it. When there is no message in the queue it will lock again.
 * @param <T> It defines a type of message
 */
public abstract class AbstractTypeActor<T> extends Thread {

    private static final Logger mLogger = Logger.getLogger(AbstractTypeActor.class);

    /**
     * Unbounded LinkedBlockingQueue, so putInQueue never waits for space. Its only consumer is the
     * run() thread.
     */
    private BlockingQueue<T> mQueue = null;

    public AbstractTypeActor() {
        super();
        this.mQueue = new LinkedBlockingQueue<>();
    }

    @Override
    public void run() {
        // Process has a lower priority than the UI thread so it should not interfere
        // with the UI at startup.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // The loop stops on an interrupt, either while waiting in take() or through this check
        // once the current message is done.
        while(!isInterrupted()) {
            // pull a message from the queue (this is a blocking queue)
            T obj = null;
            try {
                obj = mQueue.take();
            } catch (InterruptedException ie) {
                // We were interrupted, shutdown the thread.
                break;
            }

            // Only PlatformException is caught and logged, and the loop then goes on with the next
            // message. Any other exception ends run() and the thread.
            try {
                // Process the message.
                process(obj);
            } catch (PlatformException e) {
                mLogger.error("Error while processing message "+obj, e);
            }

            // if the queue is empty notify the derived class.
            if(mQueue.isEmpty()) {
                // Runs only after a message has been processed, if the queue is empty at that
                // moment. A concurrent putInQueue may already have added another.
                queueIsEmpty();
            }
        }
    }

    public void putInQueue(T object) throws InterruptedException{
        this.mQueue.put(object);
    }

    /**
     * This method is to process the message
     * @param object Generic message
     * @throws PlatformException
     */
    protected abstract void process(T object) throws PlatformException;

    /**
     * This method is called when the queue has been emptied
     */
    protected abstract void queueIsEmpty();
}
