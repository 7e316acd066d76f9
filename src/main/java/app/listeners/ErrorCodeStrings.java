/*
 * Static helpers that map small int codes to fixed names, build text from a prefix and a long,
 * turn a message and throwable into a logged RemoteException, and hand a FirebaseFunctions call on
 * to FunctionCallOptions. Unknown codes fare differently: three mappers throw, while statusName
 * returns text.
 */
package app.listeners;

import android.os.RemoteException;

import android.util.Log;

import kotlin.NoWhenBranchMatchedException;
import com.google.android.gms.tasks.Task;

public final class ErrorCodeStrings {

                                                                   /**
                                                                    * Codes 1 and 2 index the same pair as
                                                                    * mtmlAppEventPredName, here in lower case; any
                                                                    * other code throws Kotlin's
                                                                    * NoWhenBranchMatchedException.
                                                                    */
                                                                   public final static String appEventPredName(int i) {
                                                                     switch (i) {
                                                                       case 1:
                                                                         return "integrity_detect";
                                                                       case 2:
                                                                         return "app_event_pred";
                                                                       default:
                                                                         throw new NoWhenBranchMatchedException();
                                                                     }
                                                                   }




  public final static String mtmlAppEventPredName(int i) {
    switch (i) {
      case 1:
        return "MTML_INTEGRITY_DETECT";
      case 2:
        return "MTML_APP_EVENT_PRED";
      default:
        throw new NoWhenBranchMatchedException();
    }
  }

            /**
             * Any code but 1 or 2 ends in a NullPointerException, because the statement throws a
             * null reference.
             */
            public static String stopModeName(int i) {
              switch (i) {
                case 1:
                  return "none";
                case 2:
                  return "stopIfEnoughMatches";
                default:
                  throw null;
              }
            }

                 /**
                  * The message and cause reach only the log under the tag Ads; the returned
                  * exception carries neither, and the caller has to throw it.
                  */
                 public static RemoteException toRemoteException(String str, Throwable th) {
                   Log.e("Ads", str, th);
                   return new RemoteException();
                 }





      public static String concatWithLong(String str,  long l) {
             return str + l;
      }
      /**
       * For example ("took ", 42, " ms") yields a builder holding took 42 ms, still open for
       * further appends.
       */
      public static StringBuilder buildLongMessage(String str,  long l,  String endLabel) {
             return new StringBuilder()
          .append(str).append(l).append(endLabel);
      }


                          public static Task wrapTaskResult(com.google.firebase.functions.FirebaseFunctions rpcEndpoint,  int code,  final Task runner) {
                            
                            Task continuation = FunctionCallOptions.create(rpcEndpoint, code, runner); 
                            return continuation;

                          }
        public static String statusName(int i) {
    if (i == 1) return "OK";
    else if(i == 2) return "BAD_CONFIG";
      else if (i == 3) return "AUTH_ERROR";

    // Unknown codes such as 0 or 4 give the four-letter text null, not a null reference.
    return "null";
    }
}
