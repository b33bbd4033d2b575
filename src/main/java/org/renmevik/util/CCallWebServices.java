/*
 * Normalises JSON from the web service so that every key is upper-case, recursing through nested
 * objects and arrays, and reads a field by name regardless of its case. getObjectFromJson converts
 * the whole object on each call before it looks up the field.
 */
package org.renmevik.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CCallWebServices {
    public String strNotices;
    public String strErrorID;
    public String strErrMsg;

    public static String mLanguage = "zh-TW";

    // 取得json物件中的資料
    public static Object getObjectFromJson(JSONObject jsonObj, String strName) {
        try {
            // 所有欄位都用大寫傳遞
            jsonObj = transToUpperObject(jsonObj);
            if (jsonObj == null)
                return null;

            if (!jsonObj.has(strName.toUpperCase()) || jsonObj.isNull(strName.toUpperCase())) {
                return null;
            }

            try {
                return jsonObj.get(strName.toUpperCase());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }


    public static JSONObject transToUpperObject(JSONObject jsonObj) throws Exception {
        JSONObject jsonReturn = new JSONObject();

        Iterator<String> keys = jsonObj.keys();
        while (keys.hasNext()) {
            String jsonKey = keys.next();
            Object jsonValue = jsonObj.get(jsonKey);

            // 將 service 傳回來的欄位名稱都轉換成大寫
            if (jsonValue.getClass().toString().endsWith("String")) {
                // accumulate stores a new key as it is, but a key met a second time turns into an
                // array, so "id" and "Id" in one object end up as a two-element JSONArray under
                // "ID".
                jsonReturn.accumulate(jsonKey.toUpperCase(), jsonValue);
            } else if (jsonValue.getClass().toString().endsWith("JSONObject")) {
                jsonReturn.accumulate(jsonKey.toUpperCase(), transToUpperObject(((JSONObject) jsonValue)));
            } else if (jsonValue.getClass().toString().endsWith("JSONArray")) {
                JSONArray jsonArray = jsonObj.getJSONArray(jsonKey);
                jsonReturn.accumulate(jsonKey.toUpperCase(), transToArray(jsonArray));
            } else if (jsonValue.equals(null) || jsonValue instanceof Number || jsonValue instanceof Boolean) {
                jsonReturn.accumulate(jsonKey.toUpperCase(), jsonValue);
            }
        }

        return jsonReturn;
    }

    public static JSONArray transToArray(JSONArray jsonArray) throws Exception {
        JSONArray jsonArrayReturn = new JSONArray();

        for (int i = 0; i < jsonArray.length(); i++) {
            Object element = jsonArray.get(i);

            // Array elements keep their order; only the objects inside are rewritten, at any
            // depth.
            if (element.getClass().toString().endsWith("JSONObject")) {
                jsonArrayReturn.put(transToUpperObject((JSONObject) element));
            } else if (element.getClass().toString().endsWith("JSONArray")) {
                jsonArrayReturn.put(transToArray((JSONArray) element));
            } else {
                // strings, numbers, booleans and nulls are kept as they are
                jsonArrayReturn.put(element);
            }

        }

        return jsonArrayReturn;
    }

    public static String getWebServicesURL(String action) {
        return "https://service.example/APP_service/Main.asmx";
    }


}
