package com.telvevex.gyeonggilocalcurrency.Json;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Description: JSON 파싱 Class 입니다.
 * 목적: 서버에서 받은 JSON 객체를 키와 문자열 값의 맵으로 바꿉니다.
 */
public class JsonParser {

    private Context mContext;

    public JsonParser(Context context) {
        mContext = context;
    }

    /**
     * Returns the object's keys with their values as strings, or null when the text is not a
     * JSON object.
     */
    public HashMap<String, String> getShare(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            HashMap<String, String> map = new HashMap<>();
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, jsonObject.optString(key));
            }
            return map;
        } catch (Exception e) {
            return null;
        }
    }
}
