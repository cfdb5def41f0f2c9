// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.mvc.bill;

import java.util.HashMap;
import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

/** A bill page showing one row. */
public class BillView implements IFormView {
    private final IDataModel model;
    private final Map<String, Object> customParams = new HashMap<>();

    public BillView(IDataModel model) {
        this.model = model;
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    @Override
    public Map<String, Object> getCustomParams() {
        return customParams;
    }
}
