// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.context;

public class OperationContext {
    private static final OperationContext CURRENT = new OperationContext();

    public static OperationContext get() {
        return CURRENT;
    }
}
