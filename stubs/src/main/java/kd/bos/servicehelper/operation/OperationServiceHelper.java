// Stand-in for the platform's operation helper: runs an entity's operation (from the metadata) on rows.
package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public final class OperationServiceHelper {
    public static OperationResult executeOperate(String operateKey, String entity, DynamicObject[] rows, OperateOption option) {
        OperationResult result = host.Operations.execute(operateKey,
                host.Metadata.get().operation(null, entity, operateKey), entity, rows, option);
        host.Host.get().print(entity, "operation " + operateKey + ": " + result);
        return result;
    }
}
