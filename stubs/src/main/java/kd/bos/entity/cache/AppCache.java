// Stand-in for the platform's app cache: one region of values by key per region name, kept for the host's session.
package kd.bos.entity.cache;

import java.util.LinkedHashMap;
import java.util.Map;

public final class AppCache {
    private static final Map<Object, Map<String, Region>> SESSIONS = new java.util.WeakHashMap<>();

    public static synchronized IAppCache get(String region) {
        return SESSIONS.computeIfAbsent(host.Host.get(), k -> new LinkedHashMap<>()).computeIfAbsent(region, k -> new Region());
    }

    private static final class Region implements IAppCache {
        private final Map<String, Object> values = new LinkedHashMap<>();

        @Override
        public void put(String key, Object value) {
            values.put(key, value);
        }

        @Override
        public <T> T get(String key, Class<T> type) {
            return type.cast(values.get(key));
        }
    }
}
