/*
 * Wraps a JSON command object and reads its string fields, falling back to a default instead of
 * throwing. Commands come from makeFromJson with a raw string or from makelFromMethod with just a
 * method name. The getters each read one key; get128UUID builds on getUUIDString.
 */
package smurfs.alink.aliyun.com.smurfsdemo.smurfs.model;

import android.util.Log;

import java.util.UUID;

import org.json.JSONObject;

import smurfs.alink.aliyun.com.smurfsdemo.smurfs.utils.DataConvertUitl;

@SuppressWarnings("unused")
public class CmdModel {

    public JSONObject jsonObject;

    /**
     * Input that cannot be parsed, including null, yields an empty JSONObject, so the getters
     * below return their defaults rather than throwing.
     */
    public static CmdModel makeFromJson(String jsonStr){

        CmdModel model = new CmdModel();
        try {
            model.jsonObject = new JSONObject(jsonStr);
        }catch (Exception e){
            model.jsonObject =  new JSONObject();
        }

        return model;
    }
    public static CmdModel makelFromMethod(String method){

        // The object is written with single quotes, which org.json's parser accepts. A method name
        // holding a quote makes parsing fail and leaves an empty object.
        return CmdModel.makeFromJson("{'method':'" + method +"'}");
    }

    public String getModel(){
        // Each getter casts the raw value to String inside try, so a missing key or a non-string
        // value returns "". For example, {"model":5} gives "" because the Integer cast fails.
        String result = "";
        try {
            result = (String) jsonObject.get("model");
        }catch (Exception e){
        }
        return result;
    }

    public String getMac(){
        String result = "";
        try {
            result = (String) jsonObject.get("mac");
        }catch (Exception e){
        }
        return result;
    }
    public String getScriptUrls(){
        // Unlike the other getters, this defaults to null, so callers must handle null when
        // "scriptUrl" is absent.
        String result = null;
        try {
            result = (String) jsonObject.get("scriptUrl");
        }catch (Exception e){
        }
        return result;
    }

    public String getMethod(){
        String result = "";
        try {
            result = (String) jsonObject.get("method");
        }catch (Exception e){
        }
        return result;
    }

    public String getUUIDString(){
        String result = "";
        try {
            result = (String) jsonObject.get("uuid");
            // Lowercasing makes the string comparable with java.util.UUID.toString(), which prints
            // lowercase hex.
            result = result.toLowerCase();
        }catch (Exception e){
        }
        return result;
    }


    public String getData(){
        String result = "";
        try {
            result = (String) jsonObject.get("data");
        }catch (Exception e){
        }
        return result;
    }

    public UUID get128UUID(){
        UUID result = null;
        try {
            // The lowercase uuid string is passed through DataConvertUitl.to128UUID before
            // parsing. Any failure, including a blank uuid, is logged and gives null.
            result = UUID.fromString(DataConvertUitl.to128UUID(this.getUUIDString()));
        }catch (Exception e){
            Log.d("CmdModel","exception at get128UUID :" + e.toString());
        }
        return result;
    }
    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
