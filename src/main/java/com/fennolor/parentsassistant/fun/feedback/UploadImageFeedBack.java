/*
 * Uploads one image with extra text fields as a multipart POST on a background thread.
 * doInBackground unpacks the arguments and runs uploadFile, which streams the map fields and the
 * file and publishes percent progress. uploadFile then parses the JSON reply into imagepath and
 * the falg flag. onPostExecute either saves imagepath to the "first_pref" preferences and notifies
 * the listener, or sends a failure message through the Handler.
 */
package com.fennolor.parentsassistant.fun.feedback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.fennolor.parentsassistant.fun.setting.IImageListener;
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

/**
 * 功能描述:上传图片.
 */

public class UploadImageFeedBack extends AsyncTask<Object, Integer, Map<String, String>> {
	private Map<String, String> map;
	private String filePath;
	private String InterfaceAddress;
	private Context context;
	public String imagepath;
	public String ip;

	public static final String SHAREDPREFERENCES_NAME = "first_pref";
	public SharedPreferences preferences;
	public boolean falg = false;
	private static final int COMPLETED = 1;
	private String fileCode;
	public IImageListener iimagelistener;
	public Handler handle;

	@Override
	protected Map<String, String> doInBackground(Object... params) {
		Log.v("PA", "UploadImageFeedBack-doInBackground");
		int length = params.length;
		// Expects at least seven arguments. Index 0 is the field map, holding "fileInfo" (the file
		// path) and "InterfaceAddress" (the upload URL); 1 is the file extension, 2 a Context, 3
		// the listener, 4 the ip and 6 the Handler. Index 5 is not read.
		if (length > 1) {
			map = (Map<String, String>) params[0];
			filePath = map.get("fileInfo");
			fileCode = (String) params[1];
			context = (Context) params[2];
			iimagelistener = (IImageListener) params[3];
			ip = (String) params[4];
			handle = (Handler) params[6];
			InterfaceAddress = map.get("InterfaceAddress");
			falg = uploadFile(map);
		} else {
			new Exception("==UploadFileUtil==参数过少....").printStackTrace();
		}
		// The result is always null; onPostExecute relies on falg and imagepath instead.
		return null;
	}

	@Override
	protected void onPostExecute(Map<String, String> result) {
		if (falg) {
			// The stored path is the one parsed from the server reply, kept under the key
			// "feedback_imagepath".
			preferences = context.getSharedPreferences(SHAREDPREFERENCES_NAME, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString("feedback_imagepath", imagepath);
			editor.commit();
			iimagelistener.onIImageListenerUpload();

		} else {
			Message msgtwo = new Message();
			msgtwo.what = 5;
			msgtwo.obj = "图片上传失败！";
			handle.sendMessage(msgtwo);
		}
		super.onPostExecute(result);
	}

	private boolean uploadFile(Map<String, String> updateMap) {
		Log.v("PA", "UploadImageFeedBack-uploadFil");
		String end = "\r\n";
		String twoHyphens = "--";
		try {
			// The same boundary opens each part, and followed by two hyphens it closes the body;
			// the header announces it without the leading hyphens.
			String BOUNDARY = "---------------------------12345678909876";
			URL url = new URL(InterfaceAddress);
			Log.v("图片上传", "url=" + url);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);// 输入流，做下载的时候，要用到输入流
			conn.setDoOutput(true);// 输出流，做上传的时候要用到
			conn.setUseCaches(false);// 不用缓存
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "GBK");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

			DataOutputStream dataOutputStream = new DataOutputStream(conn.getOutputStream());
			// Every map entry, including fileInfo and InterfaceAddress, goes out as its own text
			// part.
			Iterator<String> ite = updateMap.keySet().iterator();
			while (ite.hasNext()) {
				String key = ite.next();
				String value = updateMap.get(key);
				if (value != null) {
					// writeBytes keeps only the low byte of each char, so values are URL-encoded
					// to ASCII first; keys are written as they are.
					value = URLEncoder.encode(value, "UTF-8");
				}
				String date = "Content-Disposition: form-data; name=\"" + key + "\"" + end + end;
				dataOutputStream.writeBytes(twoHyphens + BOUNDARY + end);
				dataOutputStream.writeBytes(date);
				dataOutputStream.writeBytes(value + end);
			}
			// 图片文件部分的请求头
			dataOutputStream.writeBytes(twoHyphens + BOUNDARY + end);
			// The file name is the SequenceUUID sequence with fileCode as its extension, so
			// fileCode "png" gives "<sequence>.png".
			dataOutputStream.writeBytes("Content-Disposition: form-data; name=\"image\";" + "fileName=\"" + SequenceUUID.getSequence() + "." + fileCode + "\"" + end);

			dataOutputStream.writeBytes("Content-Type: image/jpg" + end);
			dataOutputStream.writeBytes(end);
			Log.v("图片上传", "filePath=" + filePath);
			FileInputStream fileInputStream = new FileInputStream(filePath);// 加载这个文件
			File file = new File(filePath);
			if (file.exists()) {
				// 每次读取并写出的字节数
				int bufferSize = 10 * 1024;
				byte[] buffer = new byte[bufferSize];
				int length;
				// 用于计算当前上传的百分比
				int current = 0;
				// 文件的总大小
				float total = file.length();
				while ((length = fileInputStream.read(buffer)) != -1) {
					current += length;
					// 计算当前上传完成的百分比的整数
					int per = (int) (current / total * 100);
					publishProgress(per);

					dataOutputStream.write(buffer, 0, length);
				}
				dataOutputStream.writeBytes(end);
				dataOutputStream.writeBytes(twoHyphens + BOUNDARY + twoHyphens + end);
				fileInputStream.close();// 关闭文件流
				dataOutputStream.flush();// 刷新缓冲区
				// responeseStream获取响应流
				InputStream responeseStream = conn.getInputStream();
				int ch;
				StringBuffer newBuffer = new StringBuffer();
				// Each byte becomes one char from 0 to 255, which ISO-8859-1 maps back to the same
				// bytes below so they can be decoded as UTF-8.
				while ((ch = responeseStream.read()) != -1) {
					newBuffer.append((char) ch);
				}
				newBuffer.toString();
				String resultInfo = new String(newBuffer.toString().trim().getBytes("ISO-8859-1"), "UTF-8");
				// All spaces are stripped before parsing, including any inside JSON string values.
				resultInfo = resultInfo.replace(" ", "");
				JSONObject rusult = new JSONObject(resultInfo);
				// warningmap means failure. Otherwise success needs imageinfo with an imagepath; a
				// missing imagepath throws JSONException, which the generic catch only prints.
				if (rusult.has("warningmap")) {
					falg = false;
				} else {
					if (rusult.has("imageinfo")) {
						JSONObject json = rusult.getJSONObject("imageinfo");
						imagepath = json.getString("imagepath");
						falg = true;
					}

					else {
						falg = false;
					}
				}

				dataOutputStream.close();

			}

		} catch (IOException e) {
			e.printStackTrace();
			new Exception("接口问题有异常...").printStackTrace();
			// This posts what = COMPLETED (1) from the background thread. falg stays false, so onPostExecute
			// also sends what=5.
			Message msgtwo = new Message();
			msgtwo.what = COMPLETED;
			msgtwo.obj = "服务器发生异常！";
			handle.sendMessage(msgtwo);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return falg;
	}

	/**
	 * 功能描述:字符转码.
	 * 
	 * @param str
	 * @param newCharset
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static String changeCharset(String str, String newCharset) throws UnsupportedEncodingException {
		// Encodes the string with the platform default charset, then decodes those bytes as
		// newCharset; null input returns null.
		if (str != null) {
			byte[] bs = str.getBytes();
			return new String(bs, newCharset);
		}
		return null;
	}
}
