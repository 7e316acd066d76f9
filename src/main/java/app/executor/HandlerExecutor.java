/*
 * Runs each submitted task by posting it to the wrapped Handler, so tasks run in post order on
 * that Handler's thread.
 */
package app.executor;

import android.os.Handler;

import java.util.concurrent.Executor;

public class HandlerExecutor implements Executor {
    public Handler handler;

    public HandlerExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
