/*
 * Keeps one process-wide registry of OperateScene objects, keyed by module name and MAC address,
 * and hands out existing scenes before creating new ones. Static entry points delegate to a single
 * eagerly built instance, so the Application context and the scene list are shared by every
 * caller. Failures print a stack trace instead of being thrown, so callers can get null back.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.service.OperateScene;

public class Smurfs {
    public final static String SmurfsTAG = "SmurfsTAG";

    private static Smurfs smurfs = new Smurfs();


    private Context context;
    private List<OperateScene> operateScenes;

    private Smurfs() {

        // 通过反射获取当前 Application
        try {
            // ActivityThread.currentApplication is reached reflectively; if that fails, context
            // stays null and is still passed to each new OperateScene.
            context = (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null, (Object[]) null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        operateScenes = new ArrayList<>();

    }

    public void preLoad() {

    }

    /**
     * Returns null instead of throwing when lookup or construction fails, for example when
     * moudleName or mac is null.
     */
    public static OperateScene createBLEOperateScene(String moudleName, String mac, boolean needPair) {
        OperateScene operateScene = null;
        try {
            operateScene = smurfs.retrieveOperateScene(moudleName, mac, needPair);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return operateScene;
    }

    private OperateScene retrieveOperateScene(String moudleName, String mac, boolean needPair) {
        OperateScene returnObj = null;
        // The loop does not stop at a match, so the last matching entry would win. The list holds
        // no duplicates, because a scene is only added when none matched.
        for (OperateScene s : operateScenes) {
            if (moudleName.equals(s.getMoudleName())&& mac.equals(s.getMac())) {
                returnObj = s;
            }
        }
        // needPair only matters when the scene is first created. Later lookups for the same module
        // and MAC return the existing scene whatever flag is passed.
        if (returnObj == null ) {
            try {
                returnObj = new OperateScene(context, moudleName, mac, needPair);
                // todo 放构造方法里？
                operateScenes.add(returnObj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnObj;
    }

    public static void exitOperateScenes() {
        try {
            smurfs.exitOperateScene();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scenes stay in the list after exit(), so a later create call for the same key returns the
     * exited instance.
     */
    private void exitOperateScene() {
        for (OperateScene s : operateScenes) {
            s.exit();
        }
    }
}
