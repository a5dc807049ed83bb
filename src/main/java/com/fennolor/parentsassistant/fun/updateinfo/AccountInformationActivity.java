/*
 * Lets the signed-in user view and change their avatar and personal message. A new avatar is
 * uploaded with the Alibaba Cloud OSS SDK, and its address is then reported to the app server.
 * Tapping an avatar row rebuilds the OSS clients and opens ActionSheetCamera. The chosen camera or
 * gallery result goes through Crop into a fixed file, and onIImageListener uploads that file under
 * a random object name. The IImageListener callbacks then send the device ID, name and image URL
 * to the server and close the progress dialog. onStop and onResume share a static flag, so
 * returning from the background can open the gesture-password screen.
 */
package com.fennolor.parentsassistant.fun.updateinfo;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.apps.parentsassistantframe.frame.BaseActivity;
import com.apps.parentsassistantframe.tools.utils.DIYDebug;
import com.apps.parentsassistantframe.tools.view.CustomProgressDialog;
import com.fennolor.aliuploadfileservice.PauseableUploadTask;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.common.aliuploadfileservice.ImageService;
import com.fennolor.parentsassistant.common.aliuploadfileservice.OssService;
import com.fennolor.parentsassistant.common.aliuploadfileservice.STSGetter;
import com.fennolor.parentsassistant.common.aliuploadfileservice.UIDisplayer;
import com.fennolor.parentsassistant.common.asynictask.GetClinetInfo;
import com.fennolor.parentsassistant.common.net.NetUtils;
import com.fennolor.parentsassistant.common.net.NetWorkHandle;
import com.fennolor.parentsassistant.common.receiver.HomeWatcherReceiver;
import com.fennolor.parentsassistant.common.service.ProgressPriorityService;
import com.fennolor.parentsassistant.common.toast.MyToast;
import com.fennolor.parentsassistant.common.utils.URL_HOST_PROPERTIES;
import com.fennolor.parentsassistant.fun.pattern.UnlockGesturePasswordActivity;
import com.fennolor.parentsassistant.fun.setting.ActionSheetCamera;
import com.fennolor.parentsassistant.fun.setting.AsynicUpdateClient;
import com.fennolor.parentsassistant.fun.setting.Crop;
import com.fennolor.parentsassistant.fun.setting.IImageListener;
import com.frame.H;
import com.misano.HImageLoader;
import com.misano.My_View;
import com.lidroid.xutils.ViewUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/***
 * 
 * 修改登录者头像及资料
 * 
 * */
public class AccountInformationActivity extends BaseActivity implements View.OnClickListener,IImageListener,ActionSheetCamera.OnActionSheetSelected,DialogInterface.OnCancelListener {
	private My_View head_portrait;			//头像
	private RelativeLayout re_upload_image;
	private TextView text_message;		//个签
	private RelativeLayout relative_back;
	private RelativeLayout re_upimage_head;
	private CustomProgressDialog progressDialog_Result = null;
	private boolean isupimage=false;

	public String version;
	private RelativeLayout re_text_name;   //昵称
	public Intent serviceIntent;
	/**
	 * Endpoint used by init() for the upload client; settting() later swaps in an endpoint derived
	 * from region instead.
	 */
	private final static String endpoint="https://oss-cn-shenzhen.aliyuncs.com";
	private final static String imgEndpoint="https://img-cn-shenzhen.aliyuncs.com";    // 阿里图片服务平台 地址
	/**
	 * Default bucket, used only when preferences hold no BucketName entry.
	 */
	private final static String bucket="example-client-image";
	private final static String callbackAddress="http://oss-demo.aliyuncs.com:23450";
	private ImageButton imagebutton_setting_back;
	public String stsServer;
	private RelativeLayout switch_face_rl;
	private ImageService imageService;
	private OssService ossService;
	private NetWorkHandle networkhandle;
	private UIDisplayer UIDisplayer;
	private WeakReference<PauseableUploadTask> task;
	/**
	 * Bucket actually in use, read from preferences in initOSS; onIImageListenerUpload also builds
	 * the public image URL from it.
	 */
	public String bkt = "";
	/**
	 * Region label for GetOssEndpoint and GetImgEndpoint; it must equal one of their six literals,
	 * or both return an empty endpoint and show an error dialog.
	 */
	private String region="深圳";
	/**
	 * Static, so it is shared by every instance: onStop clears it when no foreground process of
	 * this package is found, and onResume checks and resets it.
	 */
	public static boolean isActive = true;  //初始状态是true，应用进入后台时为false
	private static final String LOG_TAG = "HomeReceiver";
	/**
	 * Set by onIImageListener to the cropped file that startPhotoZoom writes.
	 */
	private String picturePath = "";
	/**
	 * Static receiver, created again on each onResume and unregistered on each onPause.
	 */
	private static HomeWatcherReceiver mHomeKeyReceiver = null;
	private String message;

	/**
	 * Builds an OssService for the given endpoint. It turns the best IP into a token-server URL,
	 * wraps that in an STSGetter credential provider and takes the bucket from the BucketName
	 * preference, falling back to the class constant. init() calls it twice, so stsServer and bkt
	 * get the same values both times, and settting() relies on stsServer being set here.
	 */
	public OssService initOSS(String endpoint, String bucket, UIDisplayer display){
		/**
		 * 获取STS服务授权码
		 * */
		String ip = H.getIPManger().getBestIP();

		if (!"".equals(ip)) {
			// Drops the last four characters of the IP string before the token path is appended; a
			// 30-character value, for example, keeps its first 26 characters.
			String baseUrl = ip.substring(0, ip.length()-4);

			DIYDebug.out("获取STSToken1="+baseUrl);
			stsServer = baseUrl + "AliTokenService/getToken";
			DIYDebug.out("获取STSToken2="+stsServer);
		}else {
			stsServer = "http://sts.example:9001/AliTokenService/getToken";

			DIYDebug.out("获取STSToken2="+stsServer);
		}
		OSSCredentialProvider credentialProvider;

		// By this point stsServer is always non-empty, since both branches above assign a
		// non-empty string, so the constructor taking the server URL is the one used.
		if(stsServer.equals("")){
			credentialProvider = new STSGetter(this);
		}else{
			credentialProvider = new STSGetter(stsServer,this);
		}
		bkt=preferences.getString("BucketName", AccountInformationActivity.bucket);

		// settting() repeats this exact client configuration, so a change here should be made
		// there too.
		ClientConfiguration conf = new ClientConfiguration();
		conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
		conf.setSocketTimeout(15 * 1000); // socket超时15秒
		conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
		conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
		OSS oss = new OSSClient(this.getApplicationContext(), endpoint, credentialProvider, conf);
		return new OssService(oss, bkt, display);
	}

	/**
	 * Shows msg.obj as a toast, and for what == 1 also closes the upload dialog; msg.obj must be
	 * non-null for both codes. init() passes this handler to NetWorkHandle.getInstance.
	 */
	public Handler handler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==COMPLETED) {
				MyToast.makeCustomToast(getApplicationContext(), msg.obj.toString().trim()).show();
			}else if (msg.what==1) {
				MyToast.makeCustomToast(getApplicationContext(), msg.obj.toString().trim()).show();
				stopProgressDialog_Result();
			}
		}
		};
	private static final int COMPLETED=0;

	/**
	 * Unregisters the Home-key receiver that onResume registers, keeping registrations paired
	 * across pause and resume.
	 */
	@Override
		public void onPause() {
			super.onPause();
			MobclickAgent.onPause(this.getApplicationContext());
			MobclickAgent.onPageEnd("修改个人信息");
			unregisterHomeKeyReceiver(this);
		}

		/**
		 * Only a move to the background clears isActive; going to another screen of the same app
		 * leaves it true, so no password prompt follows.
		 */
		@Override
		protected void onStop() {
			super.onStop();
			if(!isAppOnFreground()) isActive = false;
		}
		/**
		 * Stops the ProgressPriorityService that init() started with the same intent.
		 */
		@Override
		protected void onDestroy() {
			super.onDestroy();
			stopService(serviceIntent);
		}

	/**
	 * Re-reads the personal message on every resume, so a value saved under personagemessage while
	 * another screen was on top appears on return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this.getApplicationContext());
		MobclickAgent.onPageStart("修改个人信息");
		message = preferences.getString("personagemessage", "");
		text_message.setText(message);
		//调用注册home键广播
		registerHomeKeyReceiver(this);
		boolean isHome = preferences.getBoolean("ishome", false);
		boolean isFiture = preferences.getBoolean("isfiturelock", false);
		//如果绑定了密码，且按了home键就弹出密码输入界面，进入密码输入页面
		if (isFiture&&isHome&&!isActive) {
			isActive = true;
			SharedPreferences.Editor edit = preferences.edit();
			edit.putBoolean("ishome", false);
			edit.commit();
			Intent intent1 = new Intent(this,UnlockGesturePasswordActivity.class);
			intent1.putExtra("activity", "2");
			startActivity(intent1);
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	};
	
	/**
	 * preferences must be assigned before init(), because initOSS reads BucketName from it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basic_message_main);
		preferences=getSharedPreferences("first_pref", MODE_PRIVATE);
		init();
		ViewUtils.inject(this);
		String url = preferences.getString("image_url", "");
		Log.v("url=", "url="+url);
		HImageLoader.displayHeadImage(url,head_portrait);
		// onResume runs right after this and reads the same key with an empty default, so with
		// nothing saved the text ends up empty rather than showing this default.
		message = preferences.getString("personagemessage", "超人");
		text_message.setText(message);
		
	}
	/**
	 * Starts the service, binds the views and click listeners, and builds two OSS-backed services
	 * with the class endpoints: ossService for uploads and imageService for the image endpoint.
	 */
	private void init() {
		serviceIntent=new Intent(this,ProgressPriorityService.class);
		startService(serviceIntent);
		version=getVersion();
		head_portrait = (My_View) findViewById(R.id.head_portrait);
		re_upload_image=(RelativeLayout) findViewById(R.id.re_upload_image);
		text_message=(TextView) findViewById(R.id.text_message);
		re_upimage_head=(RelativeLayout) findViewById(R.id.re_upimage_head);
		re_text_name=(RelativeLayout) findViewById(R.id.re_text_name);
		switch_face_rl=(RelativeLayout) findViewById(R.id.switch_face_rl);
		switch_face_rl.setOnClickListener(this);
		re_text_name.setOnClickListener(this);
		imagebutton_setting_back=(ImageButton) findViewById(R.id.imagebutton_setting_back);
		re_upload_image.setOnClickListener(this);
		head_portrait.setOnClickListener(this);
		re_upimage_head.setOnClickListener(this);
		imagebutton_setting_back.setOnClickListener(this);
		networkhandle=NetWorkHandle.getInstance(getApplicationContext(), handler);
		relative_back=(RelativeLayout) findViewById(R.id.relative_back);
		relative_back.setOnClickListener(this);	
		text_message.setOnClickListener(this);

		UIDisplayer=new UIDisplayer(head_portrait, this);

		ossService = initOSS(endpoint, bucket, UIDisplayer);
		imageService = new ImageService(initOSS(imgEndpoint, bucket, UIDisplayer));
		
	}	
	
    /**
     * Offers gallery or camera with the same request codes and camera output file as onClick(int
     * which), so onActivityResult handles both pickers alike.
     */
    public void ShowPickDialog(){
    	
    	 new AlertDialog.Builder(this)  
         .setTitle("设置头像...")  
         .setNegativeButton("相册", new DialogInterface.OnClickListener() { 
            @Override   
            public void onClick(DialogInterface dialog, int which)   
            { 
            	dialog.dismiss();
            	Intent intent = new Intent(Intent.ACTION_PICK, null);  
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  
                                        "image/*");  
                startActivityForResult(intent,AccountInformationActivity.RESULT_LOAD_IMAGE);  

             }  
          })  
         .setPositiveButton("拍照", new DialogInterface.OnClickListener() {   
             @Override   
             public void onClick(DialogInterface dialog, int whichButton)   
             {  
            	 dialog.dismiss();
            	 Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            	// 指定调用相机拍照后照片的储存路径
            	 intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ "/my_photo.jpg")));
            	 startActivityForResult(intentFromCapture,2);

            
              }  
          })  
          .show(); 
          
    }
	private static final int RESULT_LOAD_IMAGE = 1;
	private String objectName;


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.account_information, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // Consumes the settings item without doing anything else.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs after a successful crop. It shows the cropped file, previews a resized copy through
     * UIDisplayer, then starts an asynchronous upload. An IOException from resizing only shows the
     * error text, and the upload still starts.
     */
    @Override
    public void onIImageListener() {
		startProgressDialog_Result("头像正在上传...");
		DIYDebug.out("onIImageListener_王明");

		isupimage= true;
		// Must match the output file chosen in startPhotoZoom, or the upload reads a stale or
		// missing image.
		picturePath = Environment.getExternalStorageDirectory() + "/my_icon/my_icon.jpg";
		DIYDebug.out("onIImageListener_picturePath"+picturePath);

		File file = new File(picturePath);
		Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());
		head_portrait.setImageBitmap(bmp);

		try {
			Bitmap bm = UIDisplayer.autoResizeFromLocalFile(picturePath);
			UIDisplayer.displayImage(bm);
			File fi = new File(picturePath);
			UIDisplayer.displayInfo("文件: " + picturePath + "\n大小: " + String.valueOf(fi.length()));
		} catch (IOException e) {
			e.printStackTrace();
			UIDisplayer.displayInfo(e.toString());
		}
		
		UUID uuid= UUID.randomUUID();
			// Stored in a field because onIImageListenerUpload builds the image URL from it; for
			// example the prefix, a 36-character UUID and ".jpg" form a unique name each time.
			objectName = "Client_User_Image_Android_"+uuid.toString()+".jpg";
			DIYDebug.out("onIImageListener_objectName="+objectName);
			// 开始上传
			ossService.asyncPutImage(objectName, picturePath);
	
	}
	@Override
	public void onIImageListenerForResult() { //上传头像转圈
			// Closes the dialog opened by onIImageListener before reporting success.
			stopProgressDialog_Result();
			MyToast.makeCustomToast(getApplicationContext(), "头像上传成功").show();

	}
	@Override
	public void onIImageListenerError() { //上传头像转圈
			stopProgressDialog_Result();
		MyToast.makeCustomToast(getApplicationContext(), "头像上传失败").show();

	}

	/**
	 * Reuses one dialog instance; stopProgressDialog_Result nulls the field, so the next start
	 * creates a fresh dialog.
	 */
	private void startProgressDialog_Result(String message) {   //上传转圈
		if (progressDialog_Result == null) {
			progressDialog_Result = CustomProgressDialog.createDialog(this);
		}
		progressDialog_Result.show();
	}
	private void stopProgressDialog_Result() {   //上传转圈
		if (progressDialog_Result != null) {
			progressDialog_Result.dismiss();
			progressDialog_Result = null;
		}
	}

	/**
	 * Sends the updated client record to the server. The name is taken from the text currently
	 * shown in text_message, and the image URL is the bucket host plus objectName from the last
	 * upload. With no network the dialog is closed and the network-error dialog shown;
	 * AsynicUpdateClient receives this activity as its listener.
	 */
	@Override
	public void onIImageListenerUpload() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String client_deviceid = tm.getDeviceId();
		String name=text_message.getText().toString().trim();
		Map<String,String> map_updateclient=new HashMap<String, String>();  //请求头
		map_updateclient.put("client_device_id", client_deviceid);
		map_updateclient.put("client_name", name);
		String path="http://"+bkt+".oss-cn-shenzhen.aliyuncs.com/"+objectName;
		map_updateclient.put("client_image", path);
		map_updateclient.put("User-Agent", "Android");
		map_updateclient.put("app_version", version);
		if(NetUtils.GetNetWorkStatus(this)){
			String ip = H.getIPManger().getBestIP();

			// When getBestIP returns an empty string, no request is sent and the upload is reported as failed.
			if (!"".equals(ip)) {
				AsynicUpdateClient updateclient=new AsynicUpdateClient();
				updateclient.execute(URL_HOST_PROPERTIES.updateclient_url,map_updateclient,getApplicationContext(),this,ip);
			} else {
				onIImageListenerError();
			}
		}else{
			stopProgressDialog_Result();
			showDialog();
		}
	}
	/**
	 * Once the server accepts the update, GetClinetInfo is started to refresh client data, and
	 * success is reported at once without waiting for that task.
	 */
	@Override
	public void onIImageListenerUpdateclient() {
		if(NetUtils.GetNetWorkStatus(this)){
			String ip = H.getIPManger().getBestIP();

			if (!"".equals(ip)) {
				GetClinetInfo getclientinfo=new GetClinetInfo();
				getclientinfo.execute(ip,URL_HOST_PROPERTIES.getclientinfo_url,getApplicationContext(),"");
				onIImageListenerForResult();
			}
		}else{
			showDialog();
		}
	}	
	
	/**
	 * Not cancelable, so only its two buttons close it; the confirm button also opens Wi-Fi
	 * settings.
	 */
	private void showDialog() {
		final  Dialog dialog = new Dialog(this, R.style.dialog);
		View view = getLayoutInflater().inflate(
				R.layout.errornetwork, null);
		Button quit_qlert = (Button) view.findViewById(R.id.quit_qlert);
		Button quit_ok = (Button) view.findViewById(R.id.quit_ok);
		TextView view1=(TextView) view.findViewById(R.id.editText_alert);
		
		quit_qlert.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();

			}
		});
		quit_ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				AccountInformationActivity.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});
		dialog.setContentView(view);
		dialog.setCancelable(false);
		dialog.show();		
	}
	@Override
	public void onClick(View v) {
		Intent intent_updateinforone;
		// All three avatar entries call settting() before showing the action sheet, so the upload
		// that follows uses clients rebuilt for the current region.
		switch (v.getId()) {
		case R.id.relative_back:       //返回事件
			finish();
			break;
		case R.id.imagebutton_setting_back:       //返回事件
			finish();
			break;
		case R.id.re_text_name:       //个人信息修改事件     姓名
			intent_updateinforone= new Intent(AccountInformationActivity.this,UpdatePersoninforActivity.class);
			startActivity(intent_updateinforone);
			break;
		case R.id.text_message:       //个人信息修改事件
			intent_updateinforone= new Intent(AccountInformationActivity.this,UpdatePersoninforActivity.class);
			startActivity(intent_updateinforone);
			break;
		case R.id.re_upload_image:    //上传头像
			settting();
			ActionSheetCamera.showSheet(this, this, this);

			break;
		case R.id.switch_face_rl:    //更改头像
			settting();
			ActionSheetCamera.showSheet(this, this, this);
			break;
		case R.id.head_portrait:    
			settting();
			ActionSheetCamera.showSheet(this, this, this);
			break;			
		default:
			break;
		}
	}   
    /**
     * Rebuilds the upload client from the region's endpoints with the current bucket and token
     * server. ossService keeps its instance but receives the new OSS client, while imageService is
     * replaced. An unrecognised region gives empty endpoints and an error dialog.
     */
    private void settting() {
        String bucketName = bkt;
        ossService.SetBucketName(bucketName);
    	String newOssEndpoint = GetOssEndpoint();
    	String newImageEndpoint = GetImgEndpoint();
        Log.d(newOssEndpoint, newImageEndpoint);    
        OSSCredentialProvider credentialProvider;

		if(stsServer.equals("")){
			credentialProvider = new STSGetter(this);
		}else{
			credentialProvider = new STSGetter(stsServer,this);
		}    	  
    	ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        OSS oss = new OSSClient(this.getApplicationContext(), newOssEndpoint, credentialProvider, conf);
        imageService = new ImageService(initOSS(newImageEndpoint, bucketName, UIDisplayer));
        ossService.InitOss(oss);
        UIDisplayer.settingOK();
    }

	/**
	 * Cancelled results are ignored. Gallery and camera results both go to startPhotoZoom, and a
	 * successful crop starts the upload.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Uri uri = null;
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
			case RESULT_LOAD_IMAGE:
				if (resultCode == RESULT_OK) {
					// Gallery results carry the picked image's Uri in the returned intent.
					uri = data.getData();
					startPhotoZoom(uri);
				}
				break;
			case 2:
				if (resultCode == RESULT_OK) {
					File temp = new File(Environment.getExternalStorageDirectory() +"/my_photo.jpg");
					uri = Uri.fromFile(temp);
					startPhotoZoom(uri);
				}
				break;
			// A successful crop with null data does nothing; the inner break means only
			// RESULT_ERROR shows the crop-failure toast.
			case Crop.REQUEST_CROP:
				if (resultCode == RESULT_OK) {
					if (data != null) {
						DIYDebug.out("onActivityResult裁剪后的图片");
						onIImageListener();
					}
					break;
				} else if (resultCode == Crop.RESULT_ERROR) {
					MyToast.makeCustomToast(getApplicationContext(), "裁剪图片出现问题！").show();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Creates the my_icon folder so Crop can write its output there. The same file is overwritten
	 * on each crop, and onIImageListener reads it back.
	 */
	public void startPhotoZoom(Uri uri) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/my_icon");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f= new File(Environment.getExternalStorageDirectory() + "/my_icon/my_icon.jpg");
		Uri outputUri = Uri.fromFile(f);//缩略图文件
		boolean isCircle = true;//是否圆形剪切
		new Crop(uri).output(outputUri).setCropType(isCircle).start(this);
	}

	/**
	 *  在状态栏位置添加着色视图，并设置状态栏透明
	 */
	public void setTransparentTitle(){
		// Adds a coloured view the height of the status bar to the decor view; on API 19 and later
		// the bars are also made translucent.
		TextView mBarView = new TextView(this) ;
		LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight());
		mBarView.setBackgroundColor(Color.parseColor("#47a0db"));
		mBarView.setLayoutParams(lParams);
		ViewGroup vp = (ViewGroup)getWindow().getDecorView();
		vp.addView(mBarView);
		//Android4.4以上版本，将系统状态栏透明化，实现沉浸式的效果 (才用沉浸式状态栏需在Android4.4以上采用，而修改颜色只需Android5.0以上)
		// API 19 is the first level that has FLAG_TRANSLUCENT_STATUS and
		// FLAG_TRANSLUCENT_NAVIGATION.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			getWindow().getDecorView().setFitsSystemWindows(true);//使错乱的界面恢复正常
		}
	}
	/**
	 *  通过反射的方式获取状态栏高度
	 * @return
	 */
	public int getStatusBarHeight() {
		int statusBarHeight = 0;
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int resId = Integer.parseInt(field.get(o).toString());
			statusBarHeight = getResources().getDimensionPixelSize(resId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return statusBarHeight;
	}
	/**
	 * 通过android内置常数，获取ActionBar高度
	 * @return  得到ActionBar高度
	 */
	public int getActionBarHeight(){
		int actionBarHeight=0;
		TypedValue tv = new TypedValue();
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
		{
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
		}
		return actionBarHeight;
	}
	@Override
	public void onCancel(DialogInterface dialog) {
		
	}
	/**
	 * Action-sheet choice: index 0 opens the camera and 1 the gallery, with the same request codes
	 * and output file as ShowPickDialog; other indexes do nothing.
	 */
	@Override
	public void onClick(int which) {
		 switch (which)
	        {
	            case 0:

	            	Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 调用相机拍照
	            	intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
	            	Uri.fromFile(new File(Environment.getExternalStorageDirectory()+ "/my_photo.jpg")));
	            	startActivityForResult(intentFromCapture, 2);
	                break;
	            case 1:

	            	Intent intentPick = new Intent(Intent.ACTION_PICK, null);// 调用相册
	            	intentPick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
	                "image/*");
	            	startActivityForResult(intentPick, RESULT_LOAD_IMAGE);

	                break;
	                
	            default:
	                break;
	        }
	}
    /**
     * 判断当前应用程序处于前台还是后台
     * return   false 为后台，true为前台
     */
	@Override
	public boolean  isAppOnFreground()
	{  
    	ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);  
    	boolean isOnFreground=false;
        String curPackageName = this.getApplicationContext().getPackageName();  
        List<ActivityManager.RunningAppProcessInfo> app = am.getRunningAppProcesses();  
        if (app!=null){  
            for (ActivityManager.RunningAppProcessInfo a : app){  
                if (a.processName.equals(curPackageName) && a.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)  
                {  
                	isOnFreground = true;  
                    break;  
                }  
            }  
        }  
       
        return isOnFreground;  
	}	
	/**
	 * 注册Home键的广播接收者
	 * @param context
	 */
	private static void registerHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "registerHomeKeyReceiver");
		mHomeKeyReceiver = new HomeWatcherReceiver();
		final IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.registerReceiver(mHomeKeyReceiver, homeFilter);

	}
	/**
	 * 销毁注册的Home键的广播接收者
	 * @param context
	 */
	private static void unregisterHomeKeyReceiver(Context context) {
		Log.i(LOG_TAG, "unregisterHomeKeyReceiver");
		if (null != mHomeKeyReceiver) {
			context.unregisterReceiver(mHomeKeyReceiver);
		}
	}


    /**
     * Maps the region label to an OSS endpoint. The default region, 深圳, gives the same endpoint as
     * the class constant; any other unknown label shows an error dialog and returns an empty
     * string.
     */
    protected String GetOssEndpoint() {
    	String newOssEndPoint = "";
    	if(region.equals("杭州"))
    	{
    		newOssEndPoint = "https://oss-cn-hangzhou.aliyuncs.com";
    	}
    	else if(region.equals("青岛"))
    	{
    		newOssEndPoint = "https://oss-cn-qingdao.aliyuncs.com";
    	}
    	else if(region.equals("北京"))
    	{
    		newOssEndPoint = "https://oss-cn-beijing.aliyuncs.com";
    	}    	
    	else if(region.equals("深圳"))
    	{
    		newOssEndPoint = "https://oss-cn-shenzhen.aliyuncs.com";
    	}    
    	else if(region.equals("美国"))
    	{
    		newOssEndPoint = "https://oss-us-west-1.aliyuncs.com";
    	}    
    	
    	else if(region.equals("上海"))
    	{
    		newOssEndPoint = "https://oss-cn-shanghai.aliyuncs.com";
    	}
    	else
    	{
    		new AlertDialog.Builder(this).setTitle("错误的区域") .setMessage(region).show(); 
    	}
		return newOssEndPoint;
	}
    /**
     * Same mapping as GetOssEndpoint for the image service endpoints, with the same error dialog
     * and empty result for an unknown region.
     */
    protected String GetImgEndpoint() {
    	String newImgEndPoint = "";
    	if(region.equals("杭州"))
    	{
    		newImgEndPoint = "https://img-cn-hangzhou.aliyuncs.com";
    	}
    	else if(region.equals("青岛"))
    	{
    		newImgEndPoint = "https://img-cn-qingdao.aliyuncs.com";
    	}
    	else if(region.equals("北京"))
    	{
    		newImgEndPoint = "https://img-cn-beijing.aliyuncs.com";
    	}    	
    	else if(region.equals("深圳"))
    	{
    		newImgEndPoint = "https://img-cn-shenzhen.aliyuncs.com";
    	}    
    	else if(region.equals("美国"))
    	{
    		newImgEndPoint = "https://img-us-west-1.aliyuncs.com";
    	}    
    	
    	else if(region.equals("上海"))
    	{
    		newImgEndPoint = "https://img-cn-shanghai.aliyuncs.com";
    	}
    	else
    	{
    		new AlertDialog.Builder(this).setTitle("错误的区域") .setMessage(region).show(); 
    		newImgEndPoint = "";
    	}
		return newImgEndPoint;
	}
}
