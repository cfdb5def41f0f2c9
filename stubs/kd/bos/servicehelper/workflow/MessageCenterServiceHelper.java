// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.servicehelper.workflow;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.workflow.engine.msg.info.MessageInfo;

/** Plain stand-in for the message center: sent messages are kept by id until retracted. */
public class MessageCenterServiceHelper {
    public static final Map<Long, MessageInfo> SENT = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    public static long sendMessage(MessageInfo message) {
        long id = IDS.incrementAndGet();
        SENT.put(id, message);
        return id;
    }

    public static void retractMessage(Long messageId) {
        SENT.remove(messageId);
    }
}
