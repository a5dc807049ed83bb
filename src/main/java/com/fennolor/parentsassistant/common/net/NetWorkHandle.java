/*
 * Runs form POST requests on background threads and reports the outcome either as centered toasts
 * or as messages to a shared Handler. It also offers a blocking POST helper and a Wi-Fi error
 * dialog. One instance keeps the context and handler in static fields set through getInstance: the
 * context feeds showToast, and the handler receives the result messages. So getInstance with a
 * handler must run before NetWorkReturn or NetWorkReturnrForResult. Each request method passes its
 * arguments to NetUtils.sendPostHTTPClient on a new thread, then turns the returned int and the
 * type string into a text and a what code.
 */
package com.fennolor.parentsassistant.common.net;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.fennolor.parentsassistant.R;

import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * 通用网络访问类
 */
public class NetWorkHandle {
	/**
	 * Created on first use and afterwards only has its text replaced, so quick successive messages
	 * overwrite each other instead of queuing.
	 */
	public static Toast mToast; // 复用的Toast
	/**
	 * Set to "ok" by the NetWorkReturnrForResult worker when a tv_update or updateclient request
	 * gets code 2; nothing here resets it, so it stays "ok" for every later call.
	 */
	public static String result = "";// 请求结果标识
	/**
	 * The what value for plain text notices; other branches send 2 to 7 or 10 so the handler can
	 * tell specific outcomes apart.
	 */
	private static final int COMPLETED = 0; // 通过handler通知UI的不同的状态
	/**
	 * Static so the static showToast can reach it; it is the context of the first getInstance
	 * call.
	 */
	private static Context mContext;
	private static NetWorkHandle instance;
	/**
	 * Receives every result Message from the worker threads; each message carries the text to show
	 * in obj.
	 */
	private static Handler handler;

	/**
	 * 构造函数表示上下文
	 * 
	 * @param mContext
	 *            上下文
	 */
	private NetWorkHandle(Context mContext) {
		NetWorkHandle.mContext = mContext;
	}

	private NetWorkHandle(Context mContext, Handler handler) {
		NetWorkHandle.mContext = mContext;
		NetWorkHandle.handler = handler;
	}

	/**
	 * 单例，获得此类的实例对象
	 * 
	 * @param mContext
	 *            上下文传入
	 * @return 此类的实例对象
	 */
	public static NetWorkHandle getInstance(Context mContext) {
		// Only the first getInstance call builds the instance. Later calls return it unchanged and
		// do not replace mContext or handler, so the first context and handler given stay in use
		// for every request; a handler is only filled in when none was given yet.
		if (instance == null) {
			instance = new NetWorkHandle(mContext);
		}
		return instance;
	}

	/**
	 * Worked order: getInstance(ctx) and then getInstance(ctx, h) leaves h as the handler, but a
	 * later getInstance(ctx, h2) keeps h.
	 */
	public static NetWorkHandle getInstance(Context mContext, Handler handler) {
		if (instance == null) {
			instance = new NetWorkHandle(mContext, handler);
		} else if (NetWorkHandle.handler == null) {
			// 先由只传上下文的重载创建时，取第一个传入的handler
			NetWorkHandle.handler = handler;
		}
		return instance;
	}

	/**
	 * 简单的访问网络传递数据的功能
	 * 
	 * @param params
	 *            请求参数
	 * @param path
	 *            请求路径
	 * @param type
	 *            关键信息
	 */
	@SuppressLint("HandlerLeak")
	public void NetWorkReturnForEdit(final String ip, final String path, final Map<String, String> params,
			final String type) {
		// The request runs off the calling thread and the method returns at once; the outcome is
		// reported only through toasts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Gives this worker its own message queue, which creating and showing a Toast from
				// a non-UI thread needs.
				Looper.prepare();
				try {
					// The int picks the text: code 1 shows one only for tv_update, code 2 lets the
					// type pick a success text, and 3 to 5 show error texts. Any other code or an
					// unmatched type shows nothing.
					int num = NetUtils.sendPostHTTPClient(path, params, ip);
					switch (num) {
					case 1:
						if ("tv_update".equals(type)) {
							showToast("修改电视状态失败！");
						}
						break;
					case 2:
						if ("update".equals(type)) {
							showToast("修改计划状态成功");
						} else if ("delete".equals(type)) {
							showToast("删除计划数据成功");
						} else if ("tv_update".equals(type)) {
							showToast("修改电视状态成功！");
						} else if ("add_plan".equals(type)) {
							showToast("新添加计划成功");
						} else if ("updateclient".equals(type)) {
							showToast("用户信息修改成功!");
						} else if ("addplan_update".equals(type)) {
							showToast("编辑计划成功");
						}
						break;
					case 3:
						showToast("网络响应发生错误！");
						break;
					case 4:
						showToast("网络请求过程发生错误！");
						break;
					case 5:
						showToast("网络请求过程中发生异常！");
						break;

					}
				} catch (Exception e) {
					// Any exception from the request or from showToast ends here and shows the
					// same text as code 5.
					showToast("网络请求过程中发生异常！");
					e.printStackTrace();
				}
				// Runs this thread's queue so the posted toast is processed; it is entered only
				// after all the work is done.
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 简单的访问网络传递数据的功能
	 * 
	 * @param params
	 *            请求参数
	 * @param path
	 *            请求路径
	 * @param type
	 *            关键信息
	 */
	@SuppressLint("HandlerLeak")
	public void NetWorkReturn(final String ip, final String path, final Map<String, String> params, final String type) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// Same code mapping as NetWorkReturnForEdit, but each result goes to the
					// static handler as a Message instead of a toast.
					int num = NetUtils.sendPostHTTPClient(path, params, ip);
					switch (num) {
					case 1:
						if ("tv_update".equals(type)) {
							Message msgone = new Message();
							msgone.what = COMPLETED;
							msgone.obj = "修改电视状态失败！";
							handler.sendMessage(msgone);
						}
						break;
					case 2:
						if ("update".equals(type)) {
							Message msgtwo = new Message();
							// The what value depends on the type: 3 for update, 5 for delete, 6
							// for deleteone, 4 for add_plan, and COMPLETED for tv_update and
							// updateclient.
							msgtwo.what = 3;
							msgtwo.obj = "修改计划状态成功";
							handler.sendMessage(msgtwo);
						} else if ("delete".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = 5;
							msgtwo.obj = "删除计划数据成功";
							handler.sendMessage(msgtwo);
						} else if ("deleteone".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = 6;
							msgtwo.obj = "删除计划数据成功";
							handler.sendMessage(msgtwo);
						} else if ("tv_update".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = COMPLETED;
							msgtwo.obj = "修改电视状态成功！";
							handler.sendMessage(msgtwo);
						} else if ("add_plan".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = 4;
							msgtwo.obj = "新添加计划成功";
							handler.sendMessage(msgtwo);
						} else if ("updateclient".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = COMPLETED;
							msgtwo.obj = "用户信息修改成功!";
							handler.sendMessage(msgtwo);
						}
						break;
					case 3:
						Message msgthree = new Message();
						msgthree.what = COMPLETED;
						msgthree.obj = "网络响应发生错误！";
						handler.sendMessage(msgthree);
						break;
					case 4:
						Message msgfour = new Message();
						msgfour.what = COMPLETED;
						msgfour.obj = "网络请求过程发生错误！";
						handler.sendMessage(msgfour);
						break;
					case 5:
						Message msgfive = new Message();
						msgfive.what = COMPLETED;
						msgfive.obj = "网络请求过程中发生异常！";
						handler.sendMessage(msgfive);
						break;
					// Only this method handles code 10; in the other two request methods it falls
					// through and nothing is sent.
					case 10:
						Message msg = new Message();
						msg.what = 10;
						msg.obj = "TV不存在,请重新进入此页面刷新！";
						handler.sendMessage(msg);
						break;
					default:
						break;
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = COMPLETED;
					msg.obj = "网络请求过程中发生异常！";
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				// 结果已交给主线程的handler，退出本线程的Looper，线程随之结束
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 简单的访问网络传递数据的功能
	 * 
	 * @param params
	 *            请求参数
	 * @param path
	 *            请求路径
	 * @param type
	 *            关键信息
	 * @return 返回的消息
	 */
	public String NetWorkReturnrForResult(final String ip, final String path, final Map<String, String> params,
			final String type, final INetWorkCallback iNetWorkCallback) {

		// Besides posting messages, this variant calls iNetWorkCallback.finishLogic on the worker
		// thread for releaseDevice and rename_releasedevice success. It also writes result for
		// tv_update and updateclient success.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					int num = NetUtils.sendPostHTTPClient(path, params, ip);
					switch (num) {
					case 1:
						if ("tv_update".equals(type)) {
							Message msgone = new Message();
							msgone.what = COMPLETED;
							msgone.obj = "修改电视状态失败！";
							handler.sendMessage(msgone);
						} else if ("releaseDevice".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = COMPLETED;
							msgtwo.obj = " 解除设备绑定失败!";
							handler.sendMessage(msgtwo);
						} else if ("rename_releasedevice".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = COMPLETED;
							msgtwo.obj = " 重命名设备失败!";
							handler.sendMessage(msgtwo);
						}
						break;

					case 2:
						if ("update".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = COMPLETED;
							msgtwo.obj = "修改计划状态成功";
							handler.sendMessage(msgtwo);
						} else if ("delete".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = COMPLETED;
							msgtwo.obj = "删除计划数据成功";
							handler.sendMessage(msgtwo);
						} else if ("tv_update".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = 7;
							msgtwo.obj = "修改电视状态成功！";
							handler.sendMessage(msgtwo);
							result = "ok";
						} else if ("add_plan".equals(type)) {
							Message msgtwo = new Message();
							msgtwo.what = COMPLETED;
							msgtwo.obj = "新添加计划成功";
							handler.sendMessage(msgtwo);
						} else if ("updateclient".equals(type)) {
							// On updateclient success no Message is sent; the only trace is the
							// static result.
							result = "ok";
						} else if ("releaseDevice".equals(type)) {
							// Runs on the worker thread before the handler message is posted, so
							// the callback is not on the UI thread.
							iNetWorkCallback.finishLogic();
							Message msgtwo = new Message();
							msgtwo.what = 3;
							msgtwo.obj = " 解除设备绑定成功!";
							handler.sendMessage(msgtwo);
						} else if ("rename_releasedevice".equals(type)) {
							iNetWorkCallback.finishLogic();
							Message msgtwo = new Message();
							msgtwo.what = 2;
							msgtwo.obj = "重命名设备成功!";
							handler.sendMessage(msgtwo);
						}
						break;
					case 3:
						Message msgthree = new Message();
						msgthree.what = COMPLETED;
						msgthree.obj = "网络响应发生错误！";
						handler.sendMessage(msgthree);
						break;
					case 4:
						Message msgfour = new Message();
						msgfour.what = COMPLETED;
						msgfour.obj = "网络请求过程发生错误！";
						handler.sendMessage(msgfour);
						break;
					case 5:
						Message msgfive = new Message();
						msgfive.what = COMPLETED;
						msgfive.obj = "网络请求过程中发生异常！";
						handler.sendMessage(msgfive);
						break;
					}
				} catch (Exception e) {
					Message msg = new Message();
					msg.what = COMPLETED;
					msg.obj = "网络请求过程中发生异常！";
					handler.sendMessage(msg);
					e.printStackTrace();
				}
				// 结果已交给主线程的handler，退出本线程的Looper，线程随之结束
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
		// Returns whatever result holds as the thread starts, before this request completes; an
		// "ok" left by an earlier request can show up here.
		return result;

	}

	/**
	 * Post方式请求 封装请求参数 调用后台
	 * 
	 * @param params
	 *            请求参数
	 * @param url
	 *            请求路径
	 * */
	public static String doPost(List<NameValuePair> params, String url) throws Exception {
		// Runs on the caller's thread and blocks until the response arrives. It returns the UTF-8
		// body for status 200 and null for any other status, and exceptions from the request
		// propagate to the caller.
		String result = null;
		// 实例化HTTPClient。
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		// With null params the POST is sent without a body.
		if (params != null) {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		}
		HttpResponse httpResp = httpClient.execute(httpPost);
		// 判断是否请求成功
		if (httpResp.getStatusLine().getStatusCode() == 200) {
			// 获得响应消息
			result = EntityUtils.toString(httpResp.getEntity(), "UTF-8");
		} else {
			DIYDebug.i("HttpPost", "HttpPost方式请求失败");
		}
		return result;
	}

	/**
	 * 居中显示的Toast
	 * 
	 * @param text
	 *            需要显示的字符串
	 */
	public static void showToast(CharSequence text) {
		// Reads the static context from the first getInstance call, so getInstance must run before
		// the first toast; later calls reuse the same Toast and its centered gravity.
		if (mToast == null) {
			mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(text);
		}
		mToast.show();
	}

	/**
	 * 网络错误提示框，确定后跳转到WiFi设置
	 */
	public Dialog showDialog(final Activity activity) {

		// The dialog is built on the given activity, which also inflates the layout.
		final Dialog dialog = new Dialog(activity, R.style.dialog);
		View view = activity.getLayoutInflater().inflate(R.layout.errornetwork, null);
		Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert);
		Button quit_ok = (Button) view.findViewById(R.id.quit_ok);
		TextView view1 = (TextView) view.findViewById(R.id.editText_alert);
		quit_qlert.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// Closes the dialog first, then opens the system Wi-Fi settings screen from the given
		// activity.
		quit_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();// 取消弹出框
				activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		dialog.setContentView(view);
		// The back key cannot close the dialog, so only the two buttons dismiss it.
		dialog.setCancelable(false);
		// Returned without being shown; the caller must call show().
		return dialog;
	}
}
