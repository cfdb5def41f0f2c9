// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.form;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;

public interface IFormView {
    IDataModel getModel();

    /** Parameters the page hands on to the dialog it opens next. */
    Map<String, Object> getCustomParams();
}
