// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.ext.hr.thread;

import kd.bos.context.OperationContext;
import kd.bos.context.RequestContext;

/** Runs a background task; the stand-in runs it on the caller's thread, so its context stays set. */
public class HRThreadExecutorService {
    public static void execute(Runnable task, Enum<?> type, RequestContext requestContext,
            OperationContext operationContext) {
        task.run();
    }
}
