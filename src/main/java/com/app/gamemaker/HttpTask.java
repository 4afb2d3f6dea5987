/*
 * A one-shot worker thread that performs a single GET or POST and reports to a Handler. It sends a
 * Message whose Bundle holds SUCCESS (1 or 0), plus TAG and the response bytes as DATA on success.
 * The caller's tag lets replies be matched to requests; failure messages carry only SUCCESS. A
 * POST reply starts with a 4-byte key, and its low byte is XORed out of the rest of the body
 * before it is handed over.
 */
package com.app.gamemaker;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class HttpTask extends Thread {
    private final String url;
    private final int requestType;
    /**
     * Each element is a pair: index 0 holds the value and index 1 the name.
     */
    private final Vector<String[]> params;
    private final Handler handler;
    private final int tag;

    public HttpTask(int tag, String url, int requestType,
                    Vector<String[]> params, Handler handler) {
        this.tag = tag;
        this.url = url;
        this.requestType = requestType;
        this.params = params;
        this.handler = handler;
    }

    /**
     * Reads in 1 KB chunks until end of stream; it does not close inStream.
     */
    public static final byte[] readAllBytes(DataInputStream inStream) throws IOException {
        byte[] temp = new byte[1024];
        int size = 0;
        ByteArrayOutputStream ous = new ByteArrayOutputStream();
        while ((size = inStream.read(temp)) != -1) {
            ous.write(temp, 0, size);
        }
        ous.close();
        return ous.toByteArray();
    }

    @Override
    public void run() {
        Bundle data = new Bundle();
        Message msg;
        try {
            // A request type other than GET or POST sends no message.
            if (this.requestType == ServerConfig.REQUEST_TYPE_GET) {
                HttpClient httpClient = new DefaultHttpClient();
                // 创建HttpGet
                HttpGet httpGet = new HttpGet(url);
                HttpResponse response = httpClient.execute(httpGet);
                int code = response.getStatusLine().getStatusCode();
                int success = 0;
                byte[] responseData = null;
                if (code == HttpURLConnection.HTTP_OK) {
                    responseData = EntityUtils.toByteArray(response.getEntity());
                    success = 1;
                    data.putInt("SUCCESS", success);
                    data.putInt("TAG", tag);
                    data.putByteArray("DATA", responseData);
                } else {
                    data.putInt("SUCCESS", success);
                }
                msg = handler.obtainMessage();
                msg.setData(data);
                handler.sendMessage(msg);
            } else if (this.requestType == ServerConfig.REQUEST_TYPE_POST) {
                //Post请求的参数
                StringBuffer param = new StringBuffer();
                if (this.params != null) {
                    for (int i = 0; i < params.size(); i++) {
                        String[] p = params.elementAt(i);
                        // Pairs with a null value are left out. The rest become name=value joined
                        // by &, so {"1.0", "10000"} gives 10000=1.0.
                        if (p[0] != null) {
                            if (param.length() > 0)
                                param.append("&");
                            param.append(p[1] + "=" + p[0]);
                        }
                    }
                }
                URL url = new URL(this.url);
                //得到connection对象。
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                //设置请求方式
                connection.setRequestMethod("POST");
                //超时时间5秒
                connection.setConnectTimeout(5000);
                //设置是否输出
                connection.setDoInput(true);
                connection.setDoOutput(true);
                //设置是否使用缓存
                connection.setUseCaches(false);
                //设置此 HttpURLConnection 实例是否应该自动执行 HTTP 重定向,默认true
                connection.setInstanceFollowRedirects(true);
                // The body is written and closed before getResponseCode, which sends the request
                // and waits for the reply.
                PrintWriter pw = new PrintWriter(
                        new OutputStreamWriter(connection.getOutputStream(), "utf-8"));
                pw.write(param.toString());
                pw.flush();
                pw.close();

                int code = connection.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    DataInputStream inStream;
                    inStream = new DataInputStream(connection.getInputStream());
                    // readInt takes the first four bytes of the reply, big-endian.
                    int xorKey = inStream.readInt();
                    byte[] response = HttpTask.readAllBytes(inStream);
                    for (int i = 0; i < response.length; i++) {
                        // The compound XOR narrows to a byte, so only the low byte of xorKey is
                        // used. With key 0x12345678, every byte is XORed with 0x78.
                        response[i] ^= xorKey;
                    }
                    inStream.close();

                    data.putInt("SUCCESS", 1);
                    data.putInt("TAG", tag);
                    data.putByteArray("DATA", response);
                } else {
                    data.putInt("SUCCESS", 0);
                }
                msg = handler.obtainMessage();
                msg.setData(data);
                handler.sendMessage(msg);
                connection.disconnect();
            }
        } catch (Exception e) {
            // A network error, a bad URL or any other exception still posts a message, so a failed
            // request reaches the handler.
            data.putInt("SUCCESS", 0);
            msg = handler.obtainMessage();
            msg.setData(data);
            handler.sendMessage(msg);
            e.printStackTrace();
        }
    }
}
