// Host machinery: runs an operation the metadata defines on rows of an entity: save, delete, or a status
// change ("type": "status", "set": {"<field>": <value>}), printing what the store saves or deletes.
package host;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.orm.query.QFilter;

public final class Operations {
    public static OperationResult execute(String operateKey, JSONObject op, String entity, DynamicObject[] rows,
            OperateOption option) {
        OperationResult result = new OperationResult();
        String type = op == null ? "donothing" : op.getString("type");
        rows = refuse(op, rows, result);
        List<Object> ids = new ArrayList<>();
        for (DynamicObject row : rows) {
            ids.add(row.getPkValue());
        }
        switch (type) {
            case "save":
                Store.get().save(entity, rows);
                break;
            case "delete":
                Store.get().delete(entity, new QFilter("id", "in", ids));
                break;
            case "status":
                JSONObject set = Metadata.optional(op, "set");
                for (DynamicObject row : rows) {
                    for (String field : set.keySet()) {
                        row.set(field, Model.normalize(field, Json.value(set.get(field))));
                    }
                }
                Store.get().save(entity, rows);
                break;
            case "donothing":
            case "refresh":
                break;
            case "plugin": // the project's operation plugin ("plugin": its class) on the rows, then a save
                try {
                    kd.bos.entity.plugin.AbstractOperationServicePlugIn plugIn = (kd.bos.entity.plugin.AbstractOperationServicePlugIn)
                            Class.forName(op.getString("plugin")).getDeclaredConstructor().newInstance();
                    plugIn.setOption(option);
                    plugIn.beginOperationTransaction(new kd.bos.entity.plugin.args.BeginOperationTransactionArgs(rows));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("operation plugin of " + operateKey, e);
                }
                Store.get().save(entity, rows);
                break;
            default:
                throw new IllegalStateException("unknown operation type " + type + " of " + operateKey);
        }
        ids.clear();
        for (DynamicObject row : rows) {
            ids.add(row.getPkValue());
        }
        result.setSuccessPkIds(ids);
        return result;
    }

    /** The rows an operation's validator lets through; each refused row gets "<number>：<message>" as an
     * error, or the message alone when the rule names no number field. A rule ("refuse": [{"where": [field,
     * cp, value or {"field": other}], "message", "number"}]) refuses the rows it matches. */
    private static DynamicObject[] refuse(JSONObject op, DynamicObject[] rows, OperationResult result) {
        com.alibaba.fastjson.JSONArray rules = op == null ? null : op.getJSONArray("refuse");
        if (rules == null) {
            return rows;
        }
        List<DynamicObject> kept = new ArrayList<>();
        for (DynamicObject row : rows) {
            String refusal = null;
            for (int i = 0; i < rules.size() && refusal == null; i++) {
                JSONObject rule = rules.getJSONObject(i);
                com.alibaba.fastjson.JSONArray where = rule.getJSONArray("where");
                Object value = where.get(2) instanceof JSONObject
                        ? row.get(((JSONObject) where.get(2)).getString("field")) : Json.value(where.get(2));
                if (new QFilter(where.getString(0), where.getString(1), value).match(row)) {
                    refusal = rule.containsKey("number")
                            ? row.getString(rule.getString("number")) + "：" + rule.getString("message") : rule.getString("message");
                }
            }
            if (refusal == null) {
                kept.add(row);
            } else {
                result.addErrorInfo(new kd.bos.entity.operate.result.OperateInfo(refusal, row.getPkValue()));
            }
        }
        return kept.toArray(new DynamicObject[0]);
    }
}
