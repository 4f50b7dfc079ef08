// Host machinery: an open list (IListView): setFilter (its main org filter: the permitted orgs, if given, on
// the entity's "mainOrg" field), the query, beforePackageData and packageData per shown cell (the metadata's
// "columns"), the rows printed; selected rows come from the user; a list opened as an F7 picker sets its
// field when the user picks.
package host;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.DynamicTextColumnDesc;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;

/**
 * Plays an open list, and start refreshes it unless the view is already closed. refresh takes the
 * show parameter's filters and order. It adds a main-org filter on the granted orgs only when the
 * entity names a mainOrg field, all orgs are not granted and at least one org is. Each list
 * plugin's setFilter may change these before the store query and sort. It then runs
 * beforePackageData and, for each row and column, packageData, printing each cell's format value;
 * dynamic columns start with no value. Other operations load the selected rows, using id-only rows
 * when missing; pick sets an F7 field, then returns rows and closes.
 */
public class ListView extends FormView implements IListView {
    private final ListSelectedRowCollection selected = new ListSelectedRowCollection();
    private final ListSelectedRowCollection shown = new ListSelectedRowCollection();
    private FormView f7Owner;
    private String f7Field;
    private int f7Row;

    ListView(FormShowParameter parameter, JSONObject meta, FormView parent) {
        super(parameter, meta, parent);
    }

    @Override
    protected void start() {
        super.start();
        if (!isClosed()) {
            refresh();
        }
    }

    /** Makes this list the picker of a basedata field of another view. */
    public void pickFor(FormView owner, String field, int row) {
        f7Owner = owner;
        f7Field = field;
        f7Row = row;
    }

    @Override
    public String getEntityId() {
        String entity = meta.getString("entity");
        if (entity == null && parameter instanceof ListShowParameter) {
            entity = ((ListShowParameter) parameter).getBillFormId();
        }
        return entity == null ? getFormId() : entity;
    }

    @Override
    public ListSelectedRowCollection getSelectedRows() {
        return selected;
    }

    @Override
    protected ListSelectedRowCollection selectedRows() {
        return selected;
    }

    /** The user selects rows by pk. */
    public void select(List<Object> pks) {
        selected.clear();
        for (Object pk : pks) {
            selected.add(new ListSelectedRow(pk));
        }
        print("selected " + pks);
    }

    @Override
    public void refresh() {
        SetFilterEvent filterEvent = new SetFilterEvent(this);
        if (parameter instanceof ListShowParameter) {
            filterEvent.getQFilters().addAll(((ListShowParameter) parameter).getListFilterParameter().getQFilters());
            filterEvent.setOrderBy(((ListShowParameter) parameter).getListFilterParameter().getOrderBy());
        }
        String mainOrg = Metadata.get().entity(getEntityId()).getString("mainOrg");
        if (mainOrg != null && !Host.get().isAllOrgs() && !Host.get().getPermOrgs().isEmpty()) {
            filterEvent.setMainOrgQFilter(new QFilter(mainOrg, "in", Host.get().getPermOrgs()));
        }
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).setFilter(filterEvent);
            }
        }
        List<QFilter> filters = new ArrayList<>(filterEvent.getQFilters());
        filters.addAll(filterEvent.getCustomQFilters());
        filters.add(filterEvent.getSpecialDataPermQFilter());
        filters.add(filterEvent.getMainOrgQFilter());
        DynamicObjectCollection rows = Store.get().queryCollection(getEntityId(), filters.toArray(new QFilter[0]));
        Store.sort(rows, filterEvent.getOrderBy());
        BeforePackageDataEvent before = new BeforePackageDataEvent(this, rows);
        for (IFormPlugin plugin : plugins) {
            if (plugin instanceof AbstractListPlugin) {
                ((AbstractListPlugin) plugin).beforePackageData(before);
            }
        }
        shown.clear();
        JSONArray columns = meta.getJSONArray("columns");
        List<String> dynamic = meta.getJSONArray("dynamic") == null ? new ArrayList<>()
                : meta.getJSONArray("dynamic").toJavaList(String.class);
        print("list " + getEntityId() + ": " + rows.size() + " rows" + (filterEvent.getOrderBy() == null ? ""
                : " by " + filterEvent.getOrderBy()));
        for (int i = 0; i < rows.size(); i++) {
            DynamicObject row = rows.get(i);
            shown.add(new ListSelectedRow(row.getPkValue()));
            StringBuilder line = new StringBuilder("  row " + row.getPkValue());
            for (Object col : columns == null ? new JSONArray() : columns) {
                String key = (String) col;
                AbstractColumnDesc desc = dynamic.contains(key) ? new DynamicTextColumnDesc(key) : new AbstractColumnDesc(key);
                PackageDataEvent event = new PackageDataEvent(desc, row, i, dynamic.contains(key) ? null : row.get(key));
                for (IFormPlugin plugin : plugins) {
                    if (plugin instanceof AbstractListPlugin) {
                        ((AbstractListPlugin) plugin).packageData(event);
                    }
                }
                line.append(" | ").append(key).append('=').append(Json.text(event.getFormatValue()));
            }
            print(line.toString());
        }
    }

    /** The user picks rows: an F7 picker sets its field; any other picker returns the rows and closes. */
    public void pick(List<Object> pks) {
        ListSelectedRowCollection picked = new ListSelectedRowCollection();
        for (Object pk : pks) {
            ListSelectedRow row = new ListSelectedRow(pk);
            DynamicObject data = Store.get().find(getEntityId(), pk);
            if (data != null) {
                row.setName(data.getString("name"));
                row.setNumber(data.getString("number"));
            }
            picked.add(row);
        }
        if (f7Owner != null) {
            print("picked " + pks);
            Object value = pks.isEmpty() ? null
                    : ((ListShowParameter) parameter).isMultiSelect() ? new ArrayList<>(pks) : pks.get(0);
            f7Owner.getModel().setValue(f7Field, value, f7Row);
        }
        returnDataToParent(picked);
        close();
    }

    @Override
    protected OperationResult execute(String operateKey, JSONObject op, OperateOption option) {
        String type = op == null ? "donothing" : op.getString("type");
        if ("refresh".equals(type)) {
            refresh();
            return new OperationResult();
        }
        if ("close".equals(type)) {
            return super.execute(operateKey, op, option);
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (ListSelectedRow row : selected) {
            DynamicObject data = Store.get().load(getEntityId(), row.getPrimaryKeyValue());
            rows.add(data == null ? idOnly(row.getPrimaryKeyValue()) : data);
        }
        return Operations.execute(operateKey, op, getEntityId(), rows.toArray(new DynamicObject[0]), option);
    }

    private DynamicObject idOnly(Object pk) {
        DynamicObject row = new DynamicObject(new DynamicObjectType(getEntityId()));
        row.set("id", pk);
        return row;
    }
}
