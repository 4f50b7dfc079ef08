// Host machinery (no public name in the platform): the designer's metadata, read from metadata.json on the
// class path and the parts it includes (merged key by key): forms (kind, entity, plugins, operations, controls, entries, columns, captions), entity
// aliases and operations, and which fields reference which entity.
package host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public final class Metadata {
    private static Metadata current;
    private final JSONObject root;

    private Metadata(JSONObject root) {
        this.root = root;
    }

    public static synchronized Metadata get() {
        if (current == null) {
            JSONObject root = read("/metadata.json");
            JSONArray includes = root.getJSONArray("include");
            for (int i = 0; includes != null && i < includes.size(); i++) {
                merge(root, read("/" + includes.getString(i)));
            }
            current = new Metadata(root);
        }
        return current;
    }

    private static JSONObject read(String resource) {
        try (InputStream in = Metadata.class.getResourceAsStream(resource)) {
            if (in == null) {
                return new JSONObject();
            }
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Merges an included part into the whole: objects key by key, anything else replaced. */
    private static void merge(JSONObject into, JSONObject part) {
        for (String key : part.keySet()) {
            Object value = part.get(key);
            if (value instanceof JSONObject && into.get(key) instanceof JSONObject) {
                merge(into.getJSONObject(key), (JSONObject) value);
            } else {
                into.put(key, value);
            }
        }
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

    /** The entity's own section (its main org field, ...). */
    public JSONObject entity(String entity) {
        JSONObject o = section("entities").getJSONObject(table(entity));
        return o == null ? new JSONObject() : o;
    }

    public static JSONObject optional(JSONObject parent, String key) {
        JSONObject o = parent == null ? null : parent.getJSONObject(key);
        return o == null ? new JSONObject() : o;
    }
}
