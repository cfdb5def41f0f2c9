// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.mvc.list;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.IFormView;

/** A list page with its selected rows. */
public class ListView implements IFormView {
    private final ListSelectedRowCollection selectedRows;
    private final Map<String, Object> customParams = new HashMap<>();

    public ListView(ListSelectedRowCollection selectedRows) {
        this.selectedRows = selectedRows;
    }

    public ListSelectedRowCollection getSelectedRows() {
        return selectedRows;
    }

    @Override
    public IDataModel getModel() {
        return null;
    }

    @Override
    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
