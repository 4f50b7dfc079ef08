// Host machinery (no public name in the platform): the designer's metadata, read from metadata.json on the
// class path: forms (kind, entity, plugins, operations, controls, entries, columns, captions), entity
// aliases and operations, and which fields reference which entity.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public final class Metadata {
    private static Metadata current;
    private final JSONObject root;

    private Metadata(JSONObject root) {
        this.root = root;
    }

    public static synchronized Metadata get() {
        if (current == null) {
            try (InputStream in = Metadata.class.getResourceAsStream("/metadata.json")) {
                byte[] bytes = new byte[0];
                if (in != null) {
                    java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                    }
                    bytes = out.toByteArray();
                }
                current = new Metadata(bytes.length == 0 ? new JSONObject()
                        : JSON.parseObject(new String(bytes, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return current;
    }

    private JSONObject section(String key) {
        JSONObject o = root.getJSONObject(key);
        return o == null ? new JSONObject() : o;
    }

    /** The table an entity number is stored in (aliases share one), lower case. */
    public String table(String entity) {
        String key = entity.toLowerCase();
        String alias = section("aliases").getString(key);
        return alias == null ? key : alias.toLowerCase();
    }

    /** The entity a reference field points at, or null when the field is not a reference. */
    public String refEntity(String field) {
        return section("refs").getString(field);
    }

    /** The form's definition; a form the metadata does not list is a plain form with no plugin. */
    public JSONObject form(String formId) {
        JSONObject form = section("forms").getJSONObject(formId);
        if (form == null) {
            form = new JSONObject();
            form.put("kind", "form");
        }
        return form;
    }

    public boolean hasForm(String formId) {
        return section("forms").containsKey(formId);
    }

    /** An operation of a form, or of the entity it shows, or of an entity itself; null when none. */
    public JSONObject operation(String formId, String entity, String key) {
        JSONObject op = formId == null ? null : optional(form(formId), "operations").getJSONObject(key);
        if (op == null && entity != null) {
            op = optional(section("entities").getJSONObject(table(entity)), "operations").getJSONObject(key);
        }
        return op;
    }

    /** The entity's own section (captions of fields, ...). */
    public JSONObject entity(String entity) {
        JSONObject o = section("entities").getJSONObject(table(entity));
        return o == null ? new JSONObject() : o;
    }

    public static JSONObject optional(JSONObject parent, String key) {
        JSONObject o = parent == null ? null : parent.getJSONObject(key);
        return o == null ? new JSONObject() : o;
    }
}
