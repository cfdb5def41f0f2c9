// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Logs through java.util.logging, filling "{}" placeholders in order. */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        Logger logger = Logger.getLogger(type.getName());
        return new Log() {
            @Override
            public void info(String format, Object... args) {
                // Info messages are logged at FINE, below the INFO level that java.util.logging
                // shows by default. Unlike an info-level log, they print only when FINE is
                // enabled.
                logger.log(Level.FINE, () -> fill(format, args));
            }

            @Override
            public void error(String format, Object... args) {
                Throwable cause = args.length > 0 && args[args.length - 1] instanceof Throwable
                        ? (Throwable) args[args.length - 1] : null;
                logger.log(Level.WARNING, fill(format, args), cause);
            }

            @Override
            public void error(Throwable throwable) {
                logger.log(Level.WARNING, String.valueOf(throwable.getMessage()), throwable);
            }
        };
    }

    static String fill(String format, Object... args) {
        StringBuilder text = new StringBuilder();
        int start = 0;
        for (Object arg : args) {
            int at = format == null ? -1 : format.indexOf("{}", start);
            if (at < 0) {
                break;
            }
            text.append(format, start, at).append(arg);
            start = at + 2;
        }
        return format == null ? "null" : text.append(format.substring(start)).toString();
    }
}
