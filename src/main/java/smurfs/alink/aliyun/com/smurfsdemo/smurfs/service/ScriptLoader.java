/*
 * Downloads a script over HTTP on a background thread and hands the text, or the failure, back
 * through a Handler to the thread that created the loader. loadBizScript stores the callback and
 * starts the worker; each exit path of the worker posts one message, which the handler unpacks
 * into callback.done.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.service;

import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 脚本加载器
 */
public class ScriptLoader {
    private ScriptLoadCallback callback;

    /**
     * Built with the no-argument constructor, so it is bound to the Looper of the constructing
     * thread, which must have one; callback.done runs on that thread. The payload is [exception,
     * script], with exactly one of them non-null.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            Object[] objs = (Object[]) msg.obj;
            Exception e = (Exception) objs[0];
            String scriptString = (String) objs[1];
            callback.done(e, scriptString);
        }
    };

    /**
     * 加载业务脚本
     * @param urlString
     * @param callback
     */
    public void loadBizScript(final String urlString, ScriptLoadCallback callback) {
        // Overwrites any earlier callback, so if two loads overlap, both results are delivered to
        // the later one.
        this.callback = callback;
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = getConnection(urlString);
                // getConnection returns null for a malformed URL or a non-HTTP connection, and
                // that case is reported here as an illegal url argument.
                if (conn == null) {
                    sendMessage(new Exception("请求失败,url参数非法"), null);
                    return;
                }
                try {
                    // 设置超时时间
                    conn.setConnectTimeout(6000);
                    // 连接指定的资源
                    conn.connect();
                    int status = conn.getResponseCode();
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream is = conn.getInputStream();
                        String scriptString = getStringFromInputStream(is);
                        sendMessage(null, scriptString);
                    } else {
                        sendMessage(new Exception("请求失败,responseCode:" + conn.getResponseCode()), null);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    sendMessage(ex, null);
                } finally {
                    // Runs on success and failure alike, releasing the connection after the body
                    // is read.
                    conn.disconnect();
                }
            }
        }).start();
    }

    private void sendMessage(Exception e, String scriptString) {
        Message msg = new Message();
        msg.what = 1;
        msg.obj = new Object[]{e, scriptString};
        handler.sendMessage(msg);
    }

    private HttpURLConnection getConnection(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
        } catch (Exception ex) {
        }
        return connection;
    }

    private String getStringFromInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // 把输入流的数据写到内存中
        byte[] bs = new byte[1024];
        int len;
        // Copies in 1024-byte chunks until read returns -1; toString then decodes the bytes with
        // the platform default charset.
        while ((len = is.read(bs)) != -1) {
            os.write(bs, 0, len);
        }
        // 关闭 流
        is.close();
        // 把字节数据转换成字符串
        String state = os.toString();
        // 关闭 流
        os.close();
        return state;
    }

    public interface ScriptLoadCallback {
        void done(Exception e, String result);
    }
}
