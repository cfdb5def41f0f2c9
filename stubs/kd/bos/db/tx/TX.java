// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.db.tx;

public class TX {
    public static TXHandle required() {
        return new TXHandle();
    }
}
