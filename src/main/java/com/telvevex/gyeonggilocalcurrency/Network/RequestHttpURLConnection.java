package com.telvevex.gyeonggilocalcurrency.Network;

import android.content.ContentValues;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Description: HTTP 요청 Class 입니다.
 * 목적: 서버(notice.json, keyword.json, share.json)에서 내용을 받아옵니다.
 */
public class RequestHttpURLConnection {

    // 서버가 없을 때 앱이 오래 기다리지 않도록 짧게 잡는다.
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 5000;

    /**
     * Sends a GET and returns the body read as UTF-8, or null when the request fails or the answer
     * is not 200. Every caller passes null params.
     */
    public String request(String _url, ContentValues _params) {
        HttpURLConnection urlConn = null;
        try {
            URL url = new URL(_url);
            urlConn = (HttpURLConnection) url.openConnection();
            urlConn.setConnectTimeout(CONNECT_TIMEOUT);
            urlConn.setReadTimeout(READ_TIMEOUT);
            urlConn.setRequestProperty("Accept-Charset", "UTF-8");
            urlConn.setRequestMethod("GET");

            if (urlConn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConn.getInputStream(), "UTF-8"));
            StringBuilder sbBody = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sbBody.append(line).append('\n');
            }
            reader.close();

            return sbBody.toString();
        } catch (Exception e) {
            return null;
        } finally {
            if (urlConn != null)
                urlConn.disconnect();
        }
    }
}
