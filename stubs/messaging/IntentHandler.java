// Stand-in for an FCM intent handler (disguised name) that app/callbacks/TaskRunnable2 hands an
// intent to; not used by the app's jobs.
package messaging;

import android.content.Intent;

public interface IntentHandler {
    void handle(Intent intent);
}
