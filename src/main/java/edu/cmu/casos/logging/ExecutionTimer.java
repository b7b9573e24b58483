/*
 * Records two millisecond timestamps. start() also resets end to the same moment, so the duration
 * reads 0 until end() is called.
 */
package edu.cmu.casos.logging;

/**
 * Wall-clock timer for one step at a time.
 */
public class ExecutionTimer {
    private long start;
    private long end;

    public void start() {
        start = System.currentTimeMillis();
        end = start;
    }

    public void end() {
        end = System.currentTimeMillis();
    }

    public long getStart() {
        return start;
    }

    public long getEnd() {
        return end;
    }
}
