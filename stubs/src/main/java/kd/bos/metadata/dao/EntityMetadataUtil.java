// Stand-in for the platform's designer metadata reader: a form's field tree, its "Items" being the field
// captions the metadata gives the form (Id = field key, Name = caption).
package kd.bos.metadata.dao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import host.Metadata;

public final class EntityMetadataUtil {
    public static Map<String, Object> getBillFieldTreeByNumber(String number) {
        JSONObject captions = Metadata.optional(Metadata.get().form(number), "captions");
        List<HashMap<String, String>> items = new ArrayList<>();
        for (String key : captions.keySet()) {
            HashMap<String, String> item = new HashMap<>();
            item.put("Id", key);
            item.put("Name", captions.getString(key));
            items.add(item);
        }
        Map<String, Object> tree = new HashMap<>();
        tree.put("Id", number);
        tree.put("Items", items);
        return tree;
    }
}
