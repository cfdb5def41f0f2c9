// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.entity.api;

public class ApiResult {
    private final boolean success;
    private final Object data;

    public ApiResult(boolean success, Object data) {
        this.success = success;
        this.data = data;
    }

    public boolean getSuccess() {
        return success;
    }

    public Object getData() {
        return data;
    }
}
