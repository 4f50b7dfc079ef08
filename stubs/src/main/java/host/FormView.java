// Host machinery: an open form (IFormView). Opening runs the plugins' events in the platform's order;
// what a user would see is printed; operations come from the metadata; children return data and close
// through the opener's close callback; a container holds one form (showing another there closes it).
package host;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.events.BizDataEventArgs;
import kd.bos.entity.datamodel.events.GetEntityTypeEventArgs;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.MessageTypes;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.LoadCustomControlMetasArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.bos.form.plugin.IFormPlugin;

public class FormView implements IFormView {
    protected final FormShowParameter parameter;
    protected final JSONObject meta;
    protected final FormView parent;
    protected final List<IFormPlugin> plugins = new ArrayList<>();
    private final PageCache pageCache = new PageCache();
    private final Map<String, Control> controls = new LinkedHashMap<>();
    protected Model model;
    private Object returnData;
    private boolean closed;
    private ConfirmCallBackListener pendingConfirm;
    private Map<String, Object> services = new LinkedHashMap<>();

    protected FormView(FormShowParameter parameter, JSONObject meta, FormView parent) {
        this.parameter = parameter;
        this.meta = meta;
        this.parent = parent;
        String entity = getEntityId();
        this.model = new Model(this, Metadata.optional(meta, "entries"),
                new DynamicObject(new DynamicObjectType(entity == null ? parameter.getFormId() : entity)));
    }

    /** Opens a form: its kind and plugins come from the metadata; events run in the platform's order. */
    public static FormView open(FormShowParameter parameter, FormView parent) {
        JSONObject meta = Metadata.get().form(parameter.getFormId());
        if (parameter instanceof kd.bos.list.ListShowParameter && "bos_list".equals(parameter.getFormId())) {
            meta = billList((kd.bos.list.ListShowParameter) parameter, meta);
        }
        if (parameter.getPageId() == null) {
            parameter.setPageId(Host.get().newPageId());
        }
        if (parent != null) {
            parameter.setParentFormId(parent.getFormShowParameter().getFormId());
            parameter.setParentPageId(parent.getPageId());
            if (parameter.getAppId() == null) {
                parameter.setAppId(parent.getFormShowParameter().getAppId());
            }
        }
        String kind = meta.getString("kind");
        FormView view = "list".equals(kind) || parameter instanceof kd.bos.list.ListShowParameter
                ? new ListView(parameter, meta, parent)
                : "bill".equals(kind) ? new BillView(parameter, meta, parent) : new FormView(parameter, meta, parent);
        view.start();
        return view.closed ? null : view;
    }

    protected void start() {
        JSONArray classes = meta.getJSONArray("plugins");
        if (classes != null) {
            for (Object name : classes) {
                try {
                    IFormPlugin plugin = (IFormPlugin) Class.forName((String) name).getDeclaredConstructor().newInstance();
                    plugin.setView(this);
                    plugins.add(plugin);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("plugin " + name + " of " + getFormId(), e);
                }
            }
        }
        Host.get().register(this);
        print("opened" + (parent == null ? "" : " over " + parent.getFormId()) + " as "
                + parameter.getOpenStyle().getShowType()
                + (parameter.getCustomParams().isEmpty() ? "" : " params " + Json.text(parameter.getCustomParams()))
                + (parameter.getCaption() == null ? "" : " caption " + parameter.getCaption()));
        for (IFormPlugin plugin : plugins) {
            plugin.initialize();
        }
        EventObject e = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.registerListener(e);
        }
        PreOpenFormEventArgs pre = new PreOpenFormEventArgs(this, parameter);
        for (IFormPlugin plugin : plugins) {
            plugin.preOpenForm(pre);
        }
        if (pre.isCancel()) {
            print("open cancelled" + (pre.getCancelMessage() == null ? "" : ": " + pre.getCancelMessage()));
            closed = true;
            Host.get().unregister(this);
            return;
        }
        LoadCustomControlMetasArgs metas = new LoadCustomControlMetasArgs(parameter);
        for (IFormPlugin plugin : plugins) {
            plugin.loadCustomControlMetas(metas);
        }
        GetEntityTypeEventArgs typeArgs = new GetEntityTypeEventArgs(this, model.getDataEntityType());
        for (IFormPlugin plugin : plugins) {
            plugin.getEntityType(typeArgs);
        }
        loadData(typeArgs.getNewEntityType() == null ? model.getDataEntityType() : typeArgs.getNewEntityType());
        updateView();
    }

    /** A bill opened with a pk loads its row; any other form creates new data. */
    protected void loadData(DynamicObjectType type) {
        Object pk = parameter instanceof kd.bos.bill.BillShowParameter
                ? ((kd.bos.bill.BillShowParameter) parameter).getPkId() : null;
        String entity = getEntityId();
        EventObject e = new EventObject(this);
        if (pk != null && entity != null) {
            DynamicObject row = Store.get().load(entity, pk);
            if (row == null) {
                throw new IllegalStateException("no row " + pk + " of " + entity);
            }
            model.setData(row);
            for (IFormPlugin plugin : plugins) {
                plugin.afterLoadData(e);
            }
            return;
        }
        BizDataEventArgs args = new BizDataEventArgs(this);
        for (IFormPlugin plugin : plugins) {
            plugin.createNewData(args);
        }
        DynamicObject data = args.getDataEntity() instanceof DynamicObject ? (DynamicObject) args.getDataEntity()
                : new DynamicObject(type);
        JSONObject defaults = Metadata.optional(meta, "defaults");
        for (String key : defaults.keySet()) {
            if (!data.containsProperty(key)) {
                data.set(key, Model.normalize(key, Json.value(defaults.get(key))));
            }
        }
        model.setData(data);
        model.setDataChanged(false);
        model.beginInit();
        for (IFormPlugin plugin : plugins) {
            plugin.afterCreateNewData(e);
        }
        model.endInit();
    }

    /** The standard list page of a bill: the bill's list form from the metadata, its caption and its
     * designer filter ("filter": field to the values shown). */
    private static JSONObject billList(kd.bos.list.ListShowParameter parameter, JSONObject meta) {
        if (!Metadata.get().hasForm(parameter.getBillFormId())) {
            return meta;
        }
        JSONObject list = Metadata.get().form(parameter.getBillFormId());
        if (parameter.getCaption() == null) {
            parameter.setCaption(list.getString("caption"));
        }
        JSONObject filter = Metadata.optional(list, "filter");
        for (String field : filter.keySet()) {
            parameter.getListFilterParameter().setFilter(new kd.bos.orm.query.QFilter(field, "in", filter.getJSONArray(field)));
        }
        return list;
    }

    public List<IFormPlugin> plugins() {
        return plugins;
    }

    public String getFormId() {
        return parameter.getFormId();
    }

    public boolean isClosed() {
        return closed;
    }

    public void print(String text) {
        Host.get().print(getFormId(), text);
    }

    @Override
    public IDataModel getModel() {
        return model;
    }

    public Model model() {
        return model;
    }

    @Override
    public IPageCache getPageCache() {
        return pageCache;
    }

    @Override
    public FormShowParameter getFormShowParameter() {
        return parameter;
    }

    @Override
    public String getPageId() {
        return parameter.getPageId();
    }

    public String getEntityId() {
        String entity = meta.getString("entity");
        return entity == null && "bill".equals(meta.getString("kind")) ? getFormId() : entity;
    }

    @Override
    public IFormView getParentView() {
        return parent;
    }

    @Override
    public IFormView getView(String pageId) {
        return Host.get().view(pageId);
    }

    /** The control of a key: the class the metadata gives it ("controls"), a grid for an entry, a basedata
     * editor for a reference field, else a plain control. */
    @Override
    @SuppressWarnings("unchecked")
    public <T> T getControl(String key) {
        Control control = controls.get(key);
        if (control == null) {
            OnGetControlArgs args = new OnGetControlArgs(this, key);
            for (IFormPlugin plugin : plugins) {
                plugin.onGetControl(args);
            }
            control = args.getControl() != null ? args.getControl() : newControl(key);
            control.setKey(key);
            control.setView(this);
            controls.put(key, control);
        }
        return (T) control;
    }

    private Control newControl(String key) {
        String type = Metadata.optional(meta, "controls").getString(key);
        if (type == null) {
            type = model.isEntry(key) ? "kd.bos.form.control.EntryGrid"
                    : Metadata.get().refEntity(key) != null ? "kd.bos.form.field.BasedataEdit" : "kd.bos.form.control.Control";
        }
        for (String pkg : new String[] {"", "kd.bos.form.control.", "kd.bos.form.field.", "kd.bos.form.container.",
                "kd.bos.form.cardentry."}) {
            try {
                return (Control) Class.forName(pkg + type).getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                // try the next package
            }
        }
        throw new IllegalStateException("unknown control type " + type + " of " + key);
    }

    public Map<String, Control> controls() {
        return controls;
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getService(Class<T> type) {
        return (T) services.computeIfAbsent(type.getName(), k -> {
            try {
                return Class.forName("host.Service" + type.getSimpleName()).getDeclaredConstructor(FormView.class)
                        .newInstance(this);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("no service " + type.getName(), e);
            }
        });
    }

    /**
     * Only prints. Unlike the platform, which changes the controls' visibility on the client, this
     * stub keeps no visibility state.
     */
    @Override
    public void setVisible(Boolean visible, String... keys) {
        print("visible " + visible + ": " + String.join(", ", keys));
    }

    /**
     * Only prints. Unlike the platform, which changes whether the controls are enabled on the
     * client, this stub keeps no state.
     */
    @Override
    public void setEnable(Boolean enable, String... keys) {
        print("enable " + enable + ": " + String.join(", ", keys));
    }

    /** Binds the model (on open, and again on each call): the plugins' beforeBindData and afterBindData run. */
    @Override
    public void updateView() {
        EventObject e = new EventObject(this);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeBindData(e);
        }
        for (IFormPlugin plugin : plugins) {
            plugin.afterBindData(e);
        }
    }

    /**
     * Empty body in this stub, whereas the platform redraws the named control from the model.
     */
    @Override
    public void updateView(String key) {
    }

    @Override
    public void updateControlMetadata(String key, Map<String, Object> metadata) {
        print("metadata " + key + " = " + Json.text(metadata));
    }

    /**
     * Empty body in this stub, whereas the platform sends the given view's pending actions to the
     * client.
     */
    @Override
    public void sendFormAction(IFormView view) {
    }

    @Override
    public void showForm(FormShowParameter child) {
        print("show " + child.getFormId() + " as " + child.getOpenStyle().getShowType()
                + (child.getOpenStyle().getTargetKey() == null ? "" : " in " + child.getOpenStyle().getTargetKey()));
        if (child.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer) {
            for (FormView shown : Host.get().views()) {
                if (shown.parent == this && shown.parameter.getOpenStyle().getShowType() == kd.bos.form.ShowType.InContainer
                        && child.getOpenStyle().getTargetKey().equals(shown.parameter.getOpenStyle().getTargetKey())) {
                    shown.close();
                }
            }
        }
        FormView.open(child, this);
    }

    @Override
    public void showTipNotification(String message) {
        print("tip: " + message);
    }

    @Override
    public void showSuccessNotification(String message) {
        print("success: " + message);
    }

    @Override
    public void showErrorNotification(String message) {
        print("error: " + message);
    }

    @Override
    public void showMessage(String message) {
        print("message: " + message);
    }

    @Override
    public void showMessage(String message, String detail, MessageTypes type) {
        print("message: " + message + ": " + detail.replace("\r\n", " / "));
    }

    @Override
    public void showConfirm(String message, MessageBoxOptions options, ConfirmCallBackListener listener) {
        print("confirm (" + options + "): " + message);
        pendingConfirm = listener;
    }

    /** The user answers the open confirm box. */
    public void answer(MessageBoxResult result) {
        ConfirmCallBackListener listener = pendingConfirm;
        pendingConfirm = null;
        if (listener == null) {
            throw new IllegalStateException("no confirm box open on " + getFormId());
        }
        print("answered " + result);
        MessageBoxClosedEvent event = new MessageBoxClosedEvent(this, listener.getCallBackId(), result);
        for (IFormPlugin plugin : plugins) {
            if (listener.getPlugin() == null || listener.getPlugin() == plugin) {
                plugin.confirmCallBack(event);
            }
        }
    }

    @Override
    public OperationResult invokeOperation(String operateKey) {
        return invokeOperation(operateKey, OperateOption.create());
    }

    /** beforeDoOperation (may cancel), the operation the metadata defines, then afterDoOperation. */
    @Override
    public OperationResult invokeOperation(String operateKey, OperateOption option) {
        JSONObject op = Metadata.get().operation(getFormId(), getEntityId(), operateKey);
        String type = op == null ? "donothing" : op.getString("type");
        FormOperate operate = new FormOperate(operateKey, type, this);
        operate.setOption(option);
        operate.setListSelectedData(selectedRows());
        BeforeDoOperationEventArgs before = new BeforeDoOperationEventArgs(operate);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeDoOperation(before);
        }
        if (before.isCancel()) {
            print("operation " + operateKey + " cancelled");
            OperationResult cancelled = new OperationResult();
            cancelled.setSuccess(false);
            return cancelled;
        }
        OperationResult result = execute(operateKey, op, option);
        print("operation " + operateKey + (op == null ? " (not in metadata, does nothing)" : "") + ": " + result);
        AfterDoOperationEventArgs after = new AfterDoOperationEventArgs(operate, result);
        for (IFormPlugin plugin : plugins) {
            plugin.afterDoOperation(after);
        }
        for (kd.bos.entity.operate.result.IOperateInfo error : result.getAllErrorInfo()) {
            print("operation error: " + error.getMessage());
        }
        return result;
    }

    protected ListSelectedRowCollection selectedRows() {
        return new ListSelectedRowCollection();
    }

    /** Runs the operation on this form's data. */
    protected OperationResult execute(String operateKey, JSONObject op, OperateOption option) {
        String type = op == null ? "donothing" : op.getString("type");
        if ("close".equals(type)) {
            close();
            return new OperationResult();
        }
        if ("deleteentry".equals(type)) {
            String entry = op.getString("entry");
            model.deleteEntryRows(entry, ((kd.bos.form.control.EntryGrid) getControl(entry)).getSelectRows());
            return new OperationResult();
        }
        if ("refresh".equals(type) || "donothing".equals(type) || getEntityId() == null) {
            return new OperationResult();
        }
        return Operations.execute(operateKey, op, getEntityId(), new DynamicObject[] {model.getDataEntity()}, option);
    }

    @Override
    public void returnDataToParent(Object data) {
        returnData = data;
        print("return " + Json.text(data));
    }

    /** beforeClosed (may cancel), then the opener's close callback hears the returned data. */
    @Override
    public void close() {
        if (closed) {
            return;
        }
        BeforeClosedEvent before = new BeforeClosedEvent(this);
        for (IFormPlugin plugin : plugins) {
            plugin.beforeClosed(before);
        }
        // Closing goes ahead whatever beforeClosed did. A plugin that cancels beforeClosed does
        // not keep the form open here, unlike the platform, where that cancel stops the close.
        closed = true;
        Host.get().unregister(this);
        print("closed");
        CloseCallBack callBack = parameter.getCloseCallBack();
        if (parent != null && callBack != null && !parent.closed) {
            ClosedCallBackEvent event = new ClosedCallBackEvent(this, callBack.getActionId(), returnData);
            for (IFormPlugin plugin : parent.plugins) {
                if (callBack.getPlugin() == plugin || callBack.getPlugin() == null
                        && plugin.getClass().getName().equals(callBack.getClassName())) {
                    plugin.closedCallBack(event);
                }
            }
        }
    }
}
