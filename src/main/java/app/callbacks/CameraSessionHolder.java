/*
 * Holds what one camera session works with: the scheduler, the executor and a LockedCounter built
 * from the characteristics with a start value of 0, plus a mutable closing flag.
 */
package app.callbacks;

import compat.CharacteristicsCompat;

import java.util.concurrent.Executor;

public class CameraSessionHolder {
    public boolean closing = false;
    public final Executor executor;
    public final CameraScheduler camera;
    public final LockedCounter stateMachine;

    public CameraSessionHolder(CameraScheduler camera, CharacteristicsCompat stateMachine, Executor executor) {
        this.camera = camera;
        this.stateMachine = new LockedCounter(
                stateMachine, 0);
        this.executor = executor;
    }
}
