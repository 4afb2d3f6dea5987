/*
 * Prepares POST requests. send appends two base parameters, XOR-encodes each other value with a
 * key taken from a per-request id, and starts an HttpTask. The id counter is static and loaded
 * once per process from eid.bin in CommonUtil.dataDir. It is written back to that file each time
 * an id is taken.
 */
package com.app.gamemaker;

import android.os.Handler;
import android.util.Base64;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ServerRequest {
    public static int uniqueId = 0;
    public static boolean idLoaded = false;

    private HttpTask task;

    public ServerRequest() {
        loadNextUniqueId();
    }

    private void addBaseParams(Vector<String[]> params) {
        // Adds value 1.0 under name 10000, and the next id under name 10002, which encryptParams
        // looks for.
        params.addElement(new String[]{CommonUtil.floatToString(1.0f, 1), "10000"});
        params.addElement(new String[]{Integer.toString(nextUniqueId()), "10002"});
    }

    /**
     * The key is the XOR of the id's four bytes: id 0x01020304 gives 1^2^3^4 = 4. Each other value
     * is XOR-encoded with that key. The id's bytes are then reordered as b2 b0 b3 b1, so
     * 0x01020304 becomes 0x02040103, and its decimal text is Base64-encoded. Nothing changes when
     * there is no 10002 entry.
     */
    private void encryptParams(Vector<String[]> params) {
        String[] uniqueParam = null;
        for (int i = 0; i < params.size(); i++) {
            String[] p = params.elementAt(i);
            if (p[1].equalsIgnoreCase("10002")) {
                uniqueParam = p;
                break;
            }
        }
        if (uniqueParam != null) {
            byte xorKey = 0;
            int id = Integer.parseInt(uniqueParam[0]);
            xorKey ^= (id) & 0xFF;
            xorKey ^= (id >> 8) & 0xFF;
            xorKey ^= (id >> 16) & 0xFF;
            xorKey ^= (id >> 24) & 0xFF;
            for (int i = 0; i < params.size(); i++) {
                String[] p = params.elementAt(i);
                if (!p[1].equalsIgnoreCase("10002")) {
                    p[0] = xorEncode(xorKey, p[0]);
                }
            }
            int fvalue = 0;
            fvalue |= id << 8 & 0xFF000000;
            fvalue |= id << 16 & 0x00FF0000;
            fvalue |= id >> 16 & 0x0000FF00;
            fvalue |= id >> 8 & 0x000000FF;
            uniqueParam[0] = Base64.encodeToString(Integer.toString(fvalue).getBytes(), Base64.NO_WRAP);
        }
    }

    /**
     * Uses the platform default charset. A null value stays null, and HttpTask then leaves it out
     * of the body.
     */
    private static String xorEncode(byte key, String s) {
        if (s == null) return null;
        byte[] bs = s.getBytes();
        for (int i = 0; i < bs.length; i++) {
            bs[i] ^= key;
        }
        String ret = Base64.encodeToString(bs, Base64.NO_WRAP);
        return ret;
    }

    /**
     * Returns the current id and advances the counter by a random 1 to 3. The new value is saved
     * only if eid.bin already exists.
     */
    public static int nextUniqueId() {
        int result = uniqueId;
        uniqueId += (int) (Math.random() * 3) + 1;
        try {
            File f = new File(CommonUtil.dataDir + "eid.bin");
            if (f.exists()) {
                DataOutputStream out =
                        new DataOutputStream(new FileOutputStream(f));
                out.writeInt(uniqueId);
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Runs once per process. A stored id is read and increased by 100; if there is no file, a
     * random non-negative id is written to a new one. On an IOException the id is 0 and idLoaded
     * stays false, so the next constructor retries.
     */
    private void loadNextUniqueId() {
        if (!idLoaded) {
            try {
                File f = new File(CommonUtil.dataDir + "eid.bin");
                if (f.exists()) {
                    DataInputStream inStream =
                            new DataInputStream(new FileInputStream(f));
                    try {
                        uniqueId = inStream.readInt();
                    } finally {
                        inStream.close();
                    }
                    uniqueId += 100;
                } else {
                    uniqueId = (int) Math.abs(Math.random() * Integer.MAX_VALUE);
                    f.createNewFile();
                    DataOutputStream out =
                            new DataOutputStream(new FileOutputStream(f));
                    out.writeInt(uniqueId);
                    out.close();
                }
                idLoaded = true;
            } catch (IOException e) {
                uniqueId = 0;
                e.printStackTrace();
            }
        }
    }

    public void send(int tag, String url, Vector<String[]> params, Handler handler) {
        // With null params, no base parameters are added and the POST body is empty. Each call
        // starts a new thread and replaces task.
        if (params != null) {
            addBaseParams(params);
            encryptParams(params);
        }
        this.task = new HttpTask(tag, url, ServerConfig.REQUEST_TYPE_POST, params, handler);
        this.task.start();
    }
}
