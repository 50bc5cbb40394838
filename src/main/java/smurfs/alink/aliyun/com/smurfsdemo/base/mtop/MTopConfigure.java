/*
 * Static Mtop settings. MTopBusiness.request passes TTID, which is null by default, to the build
 * call.
 */
package smurfs.alink.aliyun.com.smurfsdemo.base.mtop;

public final class MTopConfigure {
    /**
     * sandbox env
     */
    public static boolean isSandbox = false;

    /**
     * sandbox domain
     */
    public static String sanboxDomain = "http://devsandbox.example";

    /**
     * TTID
     */
    public static String TTID = null;
}
