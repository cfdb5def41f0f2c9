// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.dataentity.entity;

public abstract class DataEntityBase {
    public abstract Object getPkValue();
}
