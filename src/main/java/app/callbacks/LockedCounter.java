/*
 * Holds an integer count, initialised from permits, plus a lock object that callers can
 * synchronize on when they change it.
 */
package app.callbacks;

import compat.CharacteristicsView;

public class LockedCounter{
    public final Object lock = new Object();
    public int count;

    public LockedCounter (CharacteristicsView ignored, int permits){
        this.count = permits;
    }
}
