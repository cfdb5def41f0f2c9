package kd.tdc.cadm.bussiness.helper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** The cadre management parameters, read from cadm-param.properties. */
public class CadreParamHelper {
    private static final Properties PARAMS = new Properties();

    static {
        try (InputStream in = CadreParamHelper.class.getResourceAsStream("/cadm-param.properties")) {
            if (in != null) {
                PARAMS.load(in);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Whether cadre management is switched on. */
    public boolean getOpenCadm() {
        return Boolean.TRUE.equals(getCadmParam("opencadm"));
    }

    /** A switch parameter as a Boolean, or null when it is not set. */
    public Object getCadmParam(String name) {
        String value = PARAMS.getProperty(name);
        return value == null ? null : Boolean.valueOf(value.trim());
    }
}
