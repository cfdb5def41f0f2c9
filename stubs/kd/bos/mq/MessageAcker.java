// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.mq;

public interface MessageAcker {
    void ack(String messageId);

    void deny(String messageId);
}
