// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.mq;

public interface MessageConsumer {
    void onMessage(Object message, String messageId, boolean resend, MessageAcker messageAcker);
}
