// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.form.plugin;

import kd.bos.form.IFormView;

/** A form plugin; the host hands it its view, which this stand-in has none of. */
public abstract class AbstractFormPlugin {
    public IFormView getView() {
        return null;
    }
}
