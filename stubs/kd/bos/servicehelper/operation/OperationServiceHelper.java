// Host stand-in: small working replacement of the platform that loads this plug-in (not the real platform).
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

/** Plain stand-in for the host's form operations: it reports success. */
public class OperationServiceHelper {
    public static OperationResult executeOperate(String operation, String formId, DynamicObject[] rows, OperateOption option) {
        return new OperationResult(true, "");
    }
}
