// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.orm.query;

public class QCP {
    public static final String equals = "=";
    public static final String not_equals = "!=";
    public static final String in = "in";
}
