package esec.util.concurrent;

/**
 * An implementation of Dijkstra's Semaphore abstraction.
 */
public class Semaphore {
    
    private volatile int counter;

    /**
     * Constructor with default permits quantity equal to 0.
     */
    public Semaphore() {
        this(0);
    }
    
    /**
     * Constructor with customized permits quantity equal to <i>size</i>.
     */
    public Semaphore(int size) {
        if(size < 0) {
            throw new IllegalArgumentException(size + " < 0");
        }
        this.counter = size;
    }
    
    /**
     * Releases a permit and notifies a waiting thread, if any. 
     */
    public synchronized void release() {
        // The woken thread cannot run before this synchronized method returns, so it sees the
        // incremented counter.
        this.notify();
        counter++;
    }
    
    /**
     * Attempts to consume a permit. This method waits until the counter is > 0 to consume the permit. 
     */
    public synchronized void acquire() throws InterruptedException {
        // Rechecking in a loop covers spurious wake-ups and permits taken first by another thread.
        while(counter == 0) {
            wait();
        }
        counter--;
    }
    
    /**
     * Returns true if the semaphore is overloaded, false otherwise. 
     */
    public boolean isSemaphoreOverloaded() {
        // Reads without the lock; the volatile field ensures the latest count is seen.
        return counter == 0;
    }

}
