// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.dataentity;

/** Options of a form operation; the stand-in operations read none of them. */
public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }

    public void setVariableValue(String name, String value) {
    }
}
