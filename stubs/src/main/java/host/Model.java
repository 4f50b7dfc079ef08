// Host machinery: the data model of one open view (IDataModel). The form's metadata names its entries
// ("entries": {"<entry>": {"parent": "<entry>", "fields": [...]}}), so that a field is read and written in
// its entry's current row; reference fields take an id or a row and hold the row.
package host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.IFormPlugin;

/**
 * Holds one view's data row and maps each field to the entry whose metadata lists it. Reads and
 * writes without a row index use that entry's current row, which defaults to 0 and is cleared by
 * setData. setValue converts values the form types as text or long and turns reference ids into
 * rows loaded from the store; missing ids, 0 and "" stay as given, and lists become multi-basedata
 * rows. It ignores an out-of-range row and marks the data changed. It fires propertyChanged on
 * every plugin only while no beginInit is open. A child entry comes from its parent entry's
 * current row; getDataEntity ignores its flag.
 */
public class Model extends AbstractFormDataModel {
    private final FormView view;
    private final JSONObject entries;
    private DynamicObject data;
    private final Map<String, Integer> currentRows = new HashMap<>();
    private int init;
    private boolean loaded;
    private boolean changed;

    Model(FormView view, JSONObject entries, DynamicObject data) {
        this.view = view;
        this.entries = entries;
        this.data = data;
    }

    void setData(DynamicObject data) {
        this.data = data;
        this.loaded = true;
        currentRows.clear();
    }

    /** The entry a field lives in, or null for a header field. */
    public String entryOf(String field) {
        for (Map.Entry<String, Object> e : entries.entrySet()) {
            JSONArray fields = ((JSONObject) e.getValue()).getJSONArray("fields");
            if (fields != null && fields.contains(field)) {
                return e.getKey();
            }
        }
        return null;
    }

    public boolean isEntry(String key) {
        return entries.containsKey(key);
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return data.getDataEntityType();
    }

    @Override
    public Object getValue(String key) {
        String entry = entryOf(key);
        return entry == null ? data.get(key) : getValue(key, getEntryCurrentRowIndex(entry));
    }

    public Object getValue(String key, int row) {
        String entry = entryOf(key);
        if (entry == null) {
            return data.get(key);
        }
        DynamicObject r = getEntryRowEntity(entry, row);
        return r == null ? null : r.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        String entry = entryOf(key);
        setValue(key, value, entry == null ? -1 : getEntryCurrentRowIndex(entry));
    }

    @Override
    public void setValue(String key, Object value, int row) {
        String entry = entryOf(key);
        DynamicObject target = entry == null ? data : getEntryRowEntity(entry, row);
        if (target == null) {
            return;
        }
        Object old = target.get(key);
        String type = Metadata.optional(view.meta, "types").getString(key);
        if (value != null && "text".equals(type)) {
            value = value.toString();
        } else if (value != null && "long".equals(type)) {
            value = DynamicObject.toLong(value);
        }
        target.set(key, normalize(key, value));
        changed = true;
        if (init == 0) {
            PropertyChangedArgs args = new PropertyChangedArgs(key, new ChangeData(target, row, old, target.get(key)));
            for (IFormPlugin plugin : view.plugins()) {
                plugin.propertyChanged(args);
            }
        }
    }

    @Override
    public void setValue(String key, Object value, int row, int parentRow) {
        String entry = entryOf(key);
        String parent = entry == null ? null : Metadata.optional(entries, entry).getString("parent");
        if (parent != null) {
            setEntryCurrentRowIndex(parent, parentRow);
        }
        setValue(key, value, row);
    }

    /** A reference field holds its row: an id is looked up in the store; a list or an array of ids makes
     * the rows of a multi-basedata field (fbasedataid, fbasedataid_id). */
    static Object normalize(String key, Object value) {
        String refEntity = Metadata.get().refEntity(key);
        if (refEntity != null && (value instanceof Object[] || value instanceof List && !(value instanceof DynamicObjectCollection))) {
            DynamicObjectCollection rows = new DynamicObjectCollection(new DynamicObjectType(key), null);
            for (Object id : value instanceof Object[] ? java.util.Arrays.asList((Object[]) value) : (List<?>) value) {
                DynamicObject row = rows.addNew();
                row.set("fbasedataid", normalize(key, id));
                row.set("fbasedataid_id", id);
            }
            return rows;
        }
        if (refEntity != null && value != null && !(value instanceof DynamicObject)
                && !(value instanceof DynamicObjectCollection) && !"".equals(value) && !Long.valueOf(0).equals(value)) {
            DynamicObject row = Store.get().load(refEntity, value);
            return row == null ? value : row;
        }
        return value;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        JSONObject meta = entries.getJSONObject(entryKey);
        String parent = meta == null ? null : meta.getString("parent");
        if (parent == null) {
            return data.getDynamicObjectCollection(entryKey);
        }
        DynamicObject parentRow = getEntryRowEntity(parent, getEntryCurrentRowIndex(parent));
        return parentRow == null ? new DynamicObjectCollection(new DynamicObjectType(entryKey), null)
                : parentRow.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        addRow(entryKey, rows);
        currentRows.put(entryKey, rows.size() - 1);
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        int[] indexes = new int[count];
        for (int i = 0; i < count; i++) {
            addRow(entryKey, rows);
            indexes[i] = rows.size() - 1;
        }
        return indexes;
    }

    /** A new row reads "" in the entry's fields the form types as text while they are not set, as the platform's. */
    private void addRow(String entryKey, DynamicObjectCollection rows) {
        JSONObject types = Metadata.optional(view.meta, "types");
        for (String field : types.keySet()) {
            if ("text".equals(types.getString(field)) && entryKey.equals(entryOf(field))) {
                rows.getDynamicObjectType().texts().add(field);
            }
        }
        rows.addNew();
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        int[] indexes = batchCreateNewEntryRow(entryKey, setter.getCount());
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Map.Entry<String, List<Object>> column : setter.values().entrySet()) {
            for (int i = 0; i < column.getValue().size(); i++) {
                rows.get(indexes[i]).set(column.getKey(), normalize(column.getKey(), column.getValue().get(i)));
            }
        }
        return indexes;
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection collection = getEntryEntity(entryKey);
        List<DynamicObject> removed = new ArrayList<>();
        for (int row : rows) {
            if (row >= 0 && row < collection.size()) {
                removed.add(collection.get(row));
            }
        }
        collection.removeAll(removed);
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public void beginInit() {
        init++;
    }

    @Override
    public void endInit() {
        init = Math.max(0, init - 1);
    }

    @Override
    public boolean isDataLoaded() {
        return loaded;
    }

    @Override
    public void setDataChanged(boolean changed) {
        this.changed = changed;
    }
}
