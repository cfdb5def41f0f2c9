// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

public abstract class AbstractFormPlugin {
    private IFormView view;

    public IFormView getView() {
        return view;
    }
}
