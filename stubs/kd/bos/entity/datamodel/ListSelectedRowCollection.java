// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.entity.datamodel;

import java.util.ArrayList;
import java.util.List;

public class ListSelectedRowCollection {
    private final List<Object> primaryKeys;

    public ListSelectedRowCollection(List<Object> primaryKeys) {
        this.primaryKeys = new ArrayList<>(primaryKeys);
    }

    public int size() {
        return primaryKeys.size();
    }

    public Object[] getPrimaryKeyValues() {
        return primaryKeys.toArray();
    }
}
