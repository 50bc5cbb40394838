package android.taobao.windvane.jsbridge;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for WindVane's plugin registry (outside framework code): names to plugin classes; a
 * page's call makes the plugin by its name.
 */
public class WVPluginManager {
    private static final Map<String, Class<? extends WVApiPlugin>> plugins = new ConcurrentHashMap<>();

    public static void registerPlugin(String name, Class<? extends WVApiPlugin> pluginClass) {
        plugins.put(name, pluginClass);
    }

    public static void unregisterPlugin(String name) {
        plugins.remove(name);
    }

    /** The names plugins are registered under. */
    public static Set<String> names() {
        return plugins.keySet();
    }

    /**
     * The plugin registered under the name, or null.
     */
    public static WVApiPlugin createPlugin(String name) {
        Class<? extends WVApiPlugin> pluginClass = plugins.get(name);
        try {
            return pluginClass == null ? null : pluginClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
