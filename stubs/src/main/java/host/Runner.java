// Host machinery: the runner that plays the host's part. It reads a scenario (user, permissions, data,
// steps), seeds the store, opens forms through the metadata as the platform would, runs the user's steps
// on the current view and prints every visible effect.
package host;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.control.events.ItemClickListener;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.list.ListShowParameter;

public class Runner {
    private FormView current;

    public static void main(String[] args) throws IOException {
        if (args.length != 1) {
            System.err.println("usage: Runner <scenario.json>");
            System.exit(2);
        }
        Host host = Host.reset();
        host.setOut(Host.stdout());
        new Runner().run(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));
    }

    /** Plays a scenario on the current host (tests call Host.reset() first). */
    public void run(String scenarioText) {
        JSONObject scenario = JSON.parseObject(scenarioText, Feature.OrderedField);
        seed(scenario);
        JSONArray steps = scenario.getJSONArray("steps");
        for (int i = 0; steps != null && i < steps.size(); i++) {
            step(steps.getJSONObject(i));
        }
    }

    /** User, permissions and the store's rows of a scenario. */
    public static void seed(JSONObject scenario) {
        Host host = Host.get();
        if (scenario.containsKey("user")) {
            host.setUserId(scenario.getLongValue("user"));
        }
        if (scenario.containsKey("userName")) {
            host.setUserName(scenario.getString("userName"));
        }
        JSONObject perms = Metadata.optional(scenario, "perms");
        for (Object item : perms.getJSONArray("items") == null ? new JSONArray() : perms.getJSONArray("items")) {
            host.grant((String) item);
        }
        Object orgs = perms.get("orgs");
        if ("all".equals(orgs)) {
            host.grantAllOrgs();
        } else if (orgs instanceof JSONArray) {
            for (Object org : (JSONArray) orgs) {
                host.grantOrg(((Number) org).longValue());
            }
        }
        JSONObject data = Metadata.optional(scenario, "data");
        for (String entity : data.keySet()) {
            for (Object row : data.getJSONArray(entity)) {
                Store.get().seed(entity, Json.toObject(entity, (JSONObject) row));
            }
        }
    }

    public FormView current() {
        return current;
    }

    public void step(JSONObject step) {
        if (step.containsKey("view") && !step.containsKey("open")) {
            current = Host.get().find(step.getString("view"));
            if (current == null) {
                throw new IllegalStateException("no open view " + step.getString("view"));
            }
        }
        if (current != null && current.isClosed()) {
            current = last();
        }
        String verb = null;
        for (String key : step.keySet()) {
            if (!"view".equals(key)) {
                verb = key;
                break;
            }
        }
        if (verb == null) {
            return;
        }
        FormView lastBefore = last();
        try { // a business exception a plugin throws shows as an error on the page, and the run goes on
            dispatch(verb, step);
        } catch (KDBizException e) {
            (current == null || current.isClosed() ? last() : current).showErrorNotification(e.getMessage());
        }
        Host.get().runClientEvents();
        FormView lastAfter = last();
        if (current != null && current.isClosed() || lastAfter != lastBefore && lastAfter != null) {
            current = lastAfter;
        }
    }

    /** A step's verb on the current view. */
    private void dispatch(String verb, JSONObject step) {
        Object arg = step.get(verb);
        switch (verb) {
            case "open":
                open(step);
                break;
            case "set":
                set((String) arg, step, false);
                break;
            case "postback":
                set((String) arg, step, true);
                break;
            case "click":
                click((String) arg);
                break;
            case "op":
                current.invokeOperation((String) arg);
                break;
            case "select":
                select(step);
                break;
            case "rowClick":
                rowClick((String) arg, step.getIntValue("row"));
                break;
            case "f7":
                f7((String) arg, step.containsKey("row") ? step.getIntValue("row") : -1);
                break;
            case "pick":
                ((ListView) current).pick(longs((JSONArray) arg));
                break;
            case "return":
                current.returnDataToParent(Json.value(arg));
                current.close();
                break;
            case "confirm":
                current.answer(MessageBoxResult.valueOf((String) arg));
                break;
            case "close":
                current.close();
                break;
            case "event":
                CustomEventArgs event = new CustomEventArgs(current, (String) arg, step.getString("name"),
                        step.get("args") == null ? null : step.get("args") instanceof String ? step.getString("args")
                                : JSON.toJSONString(step.get("args")));
                for (IFormPlugin plugin : current.plugins()) {
                    plugin.customEvent(event);
                }
                break;
            case "cache":
                for (Map.Entry<String, Object> e : ((JSONObject) arg).entrySet()) {
                    current.getPageCache().put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
                }
                break;
            case "show":
                show((String) arg);
                break;
            case "dump":
                for (DynamicObject row : Store.get().rows((String) arg)) {
                    Host.get().print("store", Metadata.get().table((String) arg) + " " + Json.text(row));
                }
                break;
            default:
                if (!Steps.run(this, verb, step)) {
                    throw new IllegalArgumentException("unknown step " + verb);
                }
        }
    }

    private static FormView last() {
        List<FormView> views = Host.get().views();
        return views.isEmpty() ? null : views.get(views.size() - 1);
    }

    private void open(JSONObject step) {
        String formId = step.getString("open");
        JSONObject meta = Metadata.get().form(formId);
        FormShowParameter parameter = step.containsKey("pk") || "bill".equals(meta.getString("kind"))
                ? new BillShowParameter() : "list".equals(meta.getString("kind")) ? new ListShowParameter()
                : new FormShowParameter();
        parameter.setFormId(formId);
        if (step.containsKey("pk")) {
            ((BillShowParameter) parameter).setPkId(Json.value(step.get("pk")));
            parameter.setStatus(OperationStatus.EDIT);
        }
        if (step.containsKey("status")) {
            parameter.setStatus(OperationStatus.valueOf(step.getString("status")));
        }
        if (step.containsKey("appId")) {
            parameter.setAppId(step.getString("appId"));
        }
        if (step.containsKey("caption")) {
            parameter.setCaption(step.getString("caption"));
        }
        JSONObject params = Metadata.optional(step, "params");
        for (String key : params.keySet()) {
            parameter.setCustomParam(key, Json.value(params.get(key)));
        }
        FormView.open(parameter, current);
    }

    private void set(String field, JSONObject step, boolean postBack) {
        Object value = Json.value(step.get("value"));
        String entry = current.model().entryOf(field);
        int row = step.containsKey("row") ? step.getIntValue("row")
                : entry == null ? -1 : current.getModel().getEntryCurrentRowIndex(entry);
        if (postBack) {
            BeforeFieldPostBackEvent event = new BeforeFieldPostBackEvent(current, field, value);
            for (IFormPlugin plugin : current.plugins()) {
                plugin.beforeFieldPostBack(event);
            }
        }
        current.print("set " + field + (row >= 0 ? "[" + row + "]" : "") + " = " + Json.text(value));
        if (row >= 0) {
            current.getModel().setValue(field, value, row);
        } else {
            current.getModel().setValue(field, value);
        }
    }

    /** A click: the click listeners of the control, the item-click listeners of the view, then the
     * operation the metadata binds to the key ("buttons"). */
    private void click(String key) {
        current.print("click " + key);
        Control control = current.getControl(key);
        EventObject click = new EventObject(control);
        for (ClickListener listener : new ArrayList<>(control.getClickListeners())) {
            listener.click(click);
        }
        String opKey = Metadata.optional(current.meta, "buttons").getString(key);
        List<ItemClickListener> itemListeners = new ArrayList<>();
        for (Control c : new ArrayList<>(current.controls().values())) {
            for (ItemClickListener l : c.getItemClickListeners()) {
                if (!itemListeners.contains(l)) {
                    itemListeners.add(l);
                }
            }
        }
        BeforeItemClickEvent before = new BeforeItemClickEvent(control, key, opKey);
        for (ItemClickListener listener : itemListeners) {
            listener.beforeItemClick(before);
        }
        ItemClickEvent item = new ItemClickEvent(control, key, opKey);
        for (ItemClickListener listener : itemListeners) {
            listener.itemClick(item);
        }
        if (opKey != null && !current.isClosed()) {
            current.invokeOperation(opKey);
        }
    }

    private void select(JSONObject step) {
        JSONArray values = step.getJSONArray("select");
        if (step.containsKey("entry")) {
            int[] rows = new int[values.size()];
            for (int i = 0; i < rows.length; i++) {
                rows[i] = values.getIntValue(i);
            }
            ((EntryGrid) current.getControl(step.getString("entry"))).selectRows(rows);
            current.print("selected rows " + values + " of " + step.getString("entry"));
        } else {
            ((ListView) current).select(longs(values));
        }
    }

    private void rowClick(String entry, int row) {
        current.getModel().setEntryCurrentRowIndex(entry, row);
        EntryGrid grid = current.getControl(entry);
        grid.selectRows(row);
        current.print("row click " + entry + "[" + row + "]");
        RowClickEvent event = new RowClickEvent(grid, row);
        for (RowClickEventListener listener : new ArrayList<>(grid.getRowClickListeners())) {
            listener.entryRowClick(event);
        }
    }

    /** beforeF7Select to the field's listeners, then the picker over the referenced entity. */
    private void f7(String field, int row) {
        Control control = current.getControl(field);
        String entity = Metadata.get().refEntity(field);
        ListShowParameter parameter = new ListShowParameter();
        String picker = Metadata.optional(current.meta, "f7").getString(field);
        parameter.setFormId(picker == null ? entity : picker);
        parameter.setBillFormId(entity);
        parameter.getOpenStyle().setShowType(kd.bos.form.ShowType.Modal);
        parameter.setMultiSelect(current.getModel().getValue(field) instanceof kd.bos.dataentity.entity.DynamicObjectCollection);
        BeforeF7SelectEvent event = new BeforeF7SelectEvent(control, field, parameter);
        current.print("f7 " + field);
        if (control instanceof BasedataEdit) {
            for (BeforeF7SelectListener listener : ((BasedataEdit) control).getBeforeF7SelectListeners()) {
                listener.beforeF7Select(event);
            }
        }
        parameter.getListFilterParameter().getQFilters().addAll(event.getCustomQFilters());
        ListView list = (ListView) FormView.open(parameter, current);
        if (list != null) {
            list.pickFor(current, field, row);
        }
    }

    private void show(String key) {
        if (current.model().isEntry(key)) {
            List<DynamicObject> rows = current.getModel().getEntryEntity(key);
            current.print(key + ": " + rows.size() + " rows");
            for (int i = 0; i < rows.size(); i++) {
                current.print("  " + key + "[" + i + "] " + Json.text(rows.get(i)));
            }
        } else {
            current.print(key + " = " + Json.text(current.getModel().getValue(key)));
        }
    }

    private static List<Object> longs(JSONArray values) {
        List<Object> out = new ArrayList<>();
        for (Object v : values) {
            out.add(Json.value(v));
        }
        return out;
    }
}
