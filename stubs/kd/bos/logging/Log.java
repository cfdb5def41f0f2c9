// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.logging;

public interface Log {
    void info(String format, Object... args);

    void error(String format, Object... args);

    void error(Throwable throwable);
}
