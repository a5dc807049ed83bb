/*
 * Uploads one local image as a multipart/form-data POST to the address given in the form map.
 * Every map entry is sent as a URL-encoded text part, followed by the file bytes, with progress
 * published as a percentage while they are sent. The JSON reply is then parsed. doInBackground
 * copies its arguments into fields that uploadFile and onPostExecute read later, and the success
 * flag falg carries the result from the worker thread to the main thread. On success the returned
 * image path is stored under "imagepath" in "first_pref" and the listener's upload callback fires.
 * On a request or parse error a message with what=COMPLETED is sent to the supplied Handler from
 * the worker thread.
 */
package com.fennolor.parentsassistant.fun.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.misano.SequenceUUID;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BarcodeUploadFileUtil extends AsyncTask<Object, Integer, Map<String, String>> {
    private String filePath;                //文件路径
    private Map<String, String> map;        //待提交的表单数据
    private String InterfaceAddress;        //接口地址
    private Context context;                //上下文
    /**
     * Filled from the reply's imageinfo.imagepath; onPostExecute stores it only after a successful
     * upload.
     */
    public String imagepath;                //图片目录
    private String fileCode;                //上传文件的扩展名

    /** 回调 */
    public IImageListener iimagelistener;
    /** 回调 */
    public Handler handle;
    /**共享参数**/
    public SharedPreferences preferences;
    public static final String SHAREDPREFERENCES_NAME = "first_pref";
    /**
     * The Handler receives this what value with the error text in obj.
     */
    private static final int COMPLETED = 1;
    /**
     * Starts false; uploadFile sets it, and onPostExecute reads it after the worker thread has
     * finished.
     */
    public boolean falg = false;

    /**
     * 上传文件工具
     * @param params [0] 表单数据（含 fileInfo 与 InterfaceAddress），[1] 文件扩展名，
     *               [2] 上下文，[3] 回调，[6] Handler
     */
    @Override
    protected Map<String, String> doInBackground(Object... params) {
        int length = params.length;
        // The guard asks for only two arguments, but params[6] is read below, so callers must pass
        // at least seven; indices 4 and 5 are not read here.
        if (length > 1) {
            map = (Map<String, String>) params[0];
            // fileInfo is the local file path. The whole map, including fileInfo and
            // InterfaceAddress, is also sent to the server as text fields.
            filePath = map.get("fileInfo");
            fileCode = (String) params[1];
            context = (Context) params[2];
            iimagelistener = (IImageListener) params[3];
            handle = (Handler) params[6];
            InterfaceAddress = map.get("InterfaceAddress");
            falg = uploadFile(map);
        } else {
            try {
                // With fewer than two arguments nothing is uploaded; falg stays false, so
                // onPostExecute does nothing.
                throw new Exception("==UploadFileUtil==参数过少....");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The returned map is always null; onPostExecute relies on falg instead.
        return null;
    }

    protected void onPostExecute(Map<String, String> result) {
        //处理详情
        if (falg) {
            preferences = context.getSharedPreferences(""
                    + SHAREDPREFERENCES_NAME + "", context.MODE_PRIVATE);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("imagepath", imagepath);
            editor.commit();

            iimagelistener.onIImageListenerUpload();
        }
        super.onPostExecute(result);
    }

    /**
     * 执行上传
     * @param updateMap 表单参数
     */
    private boolean uploadFile(Map<String, String> updateMap) {
        String end = "\r\n";
        String twoHyphens = "--";
        // Each part starts with "--" plus the boundary plus CRLF, and the body ends with "--" plus
        // the boundary plus "--".
        String boundary = "---------------------------12345678909876";



        try {
            URL url = new URL(InterfaceAddress);
            Log.v("图片上传", "url=" + url);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "GBK");
            conn.setRequestProperty("Content-Type", "multipart/form-data;"
                    + "boundary=" + boundary);
            DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
            // 首先组拼文本类型的参数
            for (String key : updateMap.keySet()) {
                String value = updateMap.get(key);

                if (value != null) {
                    // Values are URL-encoded as UTF-8 because writeBytes keeps only the low byte
                    // of each char, which would corrupt non-ASCII text. A null value is written as
                    // the literal text "null".
                    value = URLEncoder.encode(value, "UTF-8");
                }

                StringBuilder sb = new StringBuilder();
                sb.append("Content-Disposition: form-data; name=\"")
                        .append(key)
                        .append("\"")
                        .append(end)
                        .append(end);


                // One text part looks like: --boundary CRLF, Content-Disposition: form-data;
                // name="key" CRLF CRLF, value CRLF.
                dataOutputStream.writeBytes(twoHyphens + boundary + end);
                dataOutputStream.writeBytes(sb.toString());
                dataOutputStream.writeBytes(value + end);
            }

            dataOutputStream.writeBytes(twoHyphens + boundary + end);
            // The file part is named "image", with a generated sequence plus fileCode as its file
            // name, e.g. fileCode "png" gives "<sequence>.png". The Content-Type below stays
            // image/jpg whatever the extension is.
            dataOutputStream.writeBytes("Content-Disposition: form-data; "
                    + "name=\"image\";fileName=\"" + SequenceUUID.getSequence() + "." + fileCode + "\""
                    + end);
            dataOutputStream.writeBytes("Content-Type: " + "image/jpg" + end);
            dataOutputStream.writeBytes(end);

            Log.v("图片上传", "filePath=" + filePath);

            // The stream is opened before exists() is checked, so a missing file throws
            // FileNotFoundException here and is reported through the Handler.
            FileInputStream fileInputStream = new FileInputStream(filePath);
            File file = new File(filePath);
            if (file.exists()) {
                int bufferSize = 10240;
                byte[] buffer = new byte[10240];
                int length = -1;
                //读取文件
                int dataTotal = 0;
                // Using a float makes the division fractional: 5,120 of 20,480 bytes gives 0.25,
                // published as 25; an int division would give 0 until the end.
                float max = file.length();
                while ((length = fileInputStream.read(buffer)) != -1) {
                    dataTotal += length;
                    publishProgress((int) (100 * (dataTotal / max)));
                    dataOutputStream.write(buffer, 0, length);
                }
                dataOutputStream.writeBytes(end);
                // The closing boundary ends the multipart body, and the server needs it to find
                // the end of the file part.
                dataOutputStream.writeBytes(twoHyphens + boundary + twoHyphens + end);

                //关闭流
                fileInputStream.close();
                dataOutputStream.flush();

                //获取上传成功后返回的内容
                InputStream is = conn.getInputStream();
                StringBuffer responseBuffer = new StringBuffer();// 用来存储响应流
                int ch;
                // Bytes are read one at a time, each becoming a char from 0 to 255. The buffer
                // therefore holds the raw bytes as ISO-8859-1 text.
                while ((ch = is.read()) != -1) {
                    responseBuffer.append((char) ch);
                }
                responseBuffer.toString();
                String rawResult = responseBuffer.toString();
                // Turning the text back into ISO-8859-1 bytes recovers the original bytes, which
                // are then decoded as UTF-8.
                String resultInfo = new String(rawResult.trim().getBytes("ISO-8859-1"), "UTF-8");
                // Removes every space, including any inside JSON string values.
                resultInfo = resultInfo.replace(" ", "");
                JSONObject rusult = new JSONObject(resultInfo);

                if (rusult.has("warningmap")) {
                    falg = false;
                } else if (rusult.has("imageinfo")) {
                    JSONObject json = rusult.getJSONObject("imageinfo");
                    imagepath = json.getString("imagepath");
                    falg = true;
                } else {
                    falg = false;
                }
                dataOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            try {
                // This throw is caught at once; it only logs a second stack trace.
                throw new Exception("接口问题有异常...");
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Message msgtwo = new Message();
            msgtwo.what = COMPLETED;
            msgtwo.obj = "服务器发生异常！";
            // handle must be non-null; the message is delivered on the Handler's own thread.
            handle.sendMessage(msgtwo);
        } catch (Exception e) {
            // 返回内容无法解析时同样通知
            e.printStackTrace();
            Message msgtwo = new Message();
            msgtwo.what = COMPLETED;
            msgtwo.obj = "服务器发生异常！";
            handle.sendMessage(msgtwo);
        }
        return falg;
    }

    /**
     * Encodes str with the platform default charset, then decodes those bytes as newCharset; null
     * input returns null. On a UTF-8 default, asking for "UTF-8" returns equal text.
     */
    public static String changeCharset(String str, String newCharset)
            throws UnsupportedEncodingException {
        if (str != null) {
            //用默认字符编码解码字符串。
            byte[] bs = str.getBytes();
            //用新的字符编码生成字符串
            return new String(bs, newCharset);
        }
        return null;
    }

}
