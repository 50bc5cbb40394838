package android.taobao.atlas.framework;

/**
 * Stand-in for the Atlas bundle framework (outside framework code): every bundle lives in the
 * app itself, so each bundle's class loader is the app's.
 */
public class Atlas {
    private static final Atlas INSTANCE = new Atlas();

    public static Atlas getInstance() {
        return INSTANCE;
    }

    public ClassLoader getBundleClassLoader(String bundleName) {
        return Atlas.class.getClassLoader();
    }
}
