package com.fennolor.parentsassistant.fun.help;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.common.utils.UtilString;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.frame.H;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 常见问题：从服务器取问题和回答，列表显示
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 应用退到后台时在onStop中清除，下次onResume打开手势解锁
	 */
	public static boolean isActive = true;
	private RelativeLayout re_back;
	private ListView listView;
	private CustomProgressDialog progressDialog_Result = null;
	/**
	 * 每项："question" 问题，"answer" 回答
	 */
	public List<Map<String, String>> faqList = new ArrayList<Map<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		re_back = (RelativeLayout) findViewById(R.id.re_back);
		re_back.setOnClickListener(this);
		findViewById(R.id.imagebutton_basic_back).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.listView);
		listView.setAdapter(new SimpleAdapter(this, faqList,
				android.R.layout.simple_list_item_2, new String[] { "question", "answer" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		initData();
	}

	// 友盟统计
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(getApplicationContext());
		MobclickAgent.onPageEnd(UtilString.help_umeng);
	}

	protected void onStop() {
		super.onStop();
		if (!isAppOnFreground()) {
			isActive = false;// 说明不是主动返回
		}
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(getApplicationContext());
		MobclickAgent.onPageStart(UtilString.help_umeng);
		if (!isActive && getSharedPreferences("first_pref", MODE_PRIVATE).getBoolean("isfiturelock", false)) {
			isActive = true;
			Intent intent = new Intent(HelpActivity.this,
					UnlockGesturePasswordActivity.class);
			intent.putExtra("activity", "2");
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.re_back:
		case R.id.imagebutton_basic_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取常见问题
	 */
	private void initData() {
		if (NetUtils.GetNetWorkStatus(HelpActivity.this)) {
			String ip = H.getIPManger().getBestIP();
			if (!"".equals(ip)) {
				startProgressDialog("");
				new GetFaq().execute(ip + URL_HOST_PROPERTIES.fqa_url);
			}
		} else {
			showDialog();
		}
	}

	/**
	 * 取回的列表，出错时为null
	 */
	private class GetFaq extends AsyncTask<String, Void, List<Map<String, String>>> {

		@Override
		protected List<Map<String, String>> doInBackground(String... params) {
			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), URL_HOST_PROPERTIES.REQUEST_TIMEOUT);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), URL_HOST_PROPERTIES.SO_TIMEOUT);
				HttpResponse httpResponse = httpClient.execute(new HttpPost(params[0]));
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					return null;
				}
				String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
				DIYDebug.out("faq=" + result);
				JSONArray array = new JSONObject(result).getJSONArray("faqlist");
				List<Map<String, String>> list = new ArrayList<Map<String, String>>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.getJSONObject(i);
					Map<String, String> item = new HashMap<String, String>();
					item.put("question", obj.getString("question"));
					item.put("answer", obj.getString("answer"));
					list.add(item);
				}
				return list;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			stopProgressDialog();
			if (result == null) {
				MyToast.makeCustomToast(getApplicationContext(), UtilString.return_exception).show();
				return;
			}
			faqList.clear();
			faqList.addAll(result);
			((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void startProgressDialog(String text) {
		if (progressDialog_Result == null) {
			progressDialog_Result = CustomProgressDialog.createDialog(this);
		}
		progressDialog_Result.show();
	}

	public void stopProgressDialog() {
		if (progressDialog_Result != null) {
			progressDialog_Result.dismiss();
			progressDialog_Result = null;
		}
	}

	/**
	 * 网络提示
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(HelpActivity.this, R.style.dialog);
		View view = getLayoutInflater().inflate(R.layout.errornetwork, null);
		Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert);
		Button quit_ok = (Button) view.findViewById(R.id.quit_ok);
		quit_qlert.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		quit_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();
	}
}
