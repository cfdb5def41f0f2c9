// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.servicehelper.operation;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Plain stand-in for the host's form operations: it records each call and reports success. */
public class OperationServiceHelper {
    public static final List<String> EXECUTED = new ArrayList<>();

    public static OperationResult executeOperate(String operation, String formId, DynamicObject[] rows, OperateOption option) {
        EXECUTED.add(operation + ":" + formId + ":" + rows.length);
        return new OperationResult(true, "");
    }
}
