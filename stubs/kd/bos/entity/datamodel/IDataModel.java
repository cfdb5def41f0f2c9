// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.entity.datamodel;

public interface IDataModel {
    Object getValue(String name);
}
