/*
 * Two int codes: 1 selects Lua decoding and 2 selects JS decoding.
 */
package smurfs.alink.aliyun.com.smurfsdemo;

public class BleConstant {

    public final static int DECODE_BY_LUA = 1;
    public final static int DECODE_BY_JS = 2;
}
