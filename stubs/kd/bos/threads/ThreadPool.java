// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.threads;

public interface ThreadPool {
    void execute(Runnable task);
}
