/*
 * Update prompt screen, with its layout and views looked up by name through Res. It shows the text
 * passed under UPDATE_RECORD and keeps the APK_URL value. OK hands that URL to
 * SCBCUpdateDownloadService and closes. Cancel or Back first notify the DialogButtonListener held
 * by the update manager. On Android M and later, it asks for external storage write permission at
 * creation, and a refusal closes the screen.
 */
package com.frame.update;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.frame.H;
import com.frame.update.utils.Res;

public class SCBCUpdateDialogActivity extends Activity {
    private final static String TAG = "UpdateDialogActivity";
    private final static int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 1;
    /**
     * Intent extra keys shared with MyAsyncTask, which fills them; the strings themselves are only
     * keys.
     */
    public static String APK_URL = "apK_url";
    public static String UPDATE_RECORD = "btn_ok_focus";
    private String mAppUrl;
    private String mAppUpdateRecord;
    private TextView mTvUpdateContent;
    private CheckBox mCheckBox;
    private Button mBtnOk;
    private Button mBtnCancel;
    private ProgressBar mProgressBar;
    private DialogButtonListener mDialogButtonListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Res.layout(this, "sbcb_update_dialog"));

        mTvUpdateContent = (TextView) findViewById(Res.id(this, "scbc_update_content"));
        mCheckBox = (CheckBox) findViewById(Res.id(this, "scbc_update_id_check"));
        mBtnOk = (Button) findViewById(Res.id(this, "scbc_update_id_ok"));
        mBtnCancel = (Button) findViewById(Res.id(this, "scbc_update_id_cancel"));
        mProgressBar = (ProgressBar) findViewById(Res.id(this, "scbc_update_progressBar"));

        initConfig();
        initListener();

        // The prompt is shown while the permission request is pending; on older versions the
        // install-time grant is relied on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(SCBCUpdateDialogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        doNext(requestCode, grantResults);
    }

    private void doNext(int requestCode, int[] grantResults) {
        if (requestCode == WRITE_EXTERNAL_STORAGE_REQUEST_CODE) {
            // An empty result array, which Android gives when the request is interrupted, is
            // treated as a denial and closes the prompt.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                // Permission Denied
                finish();
            }
        }
    }

    private void initConfig() {

        Intent intent = getIntent();
        if (intent != null) {
            mAppUrl = intent.getStringExtra(APK_URL);
            mAppUpdateRecord = intent.getStringExtra(UPDATE_RECORD);
            // With no UPDATE_RECORD extra, setText receives null and the text view is left empty.
            mTvUpdateContent.setText(mAppUpdateRecord);
        }
    }

    private void initListener() {
        // Read once at creation, so a listener set on the manager after this point is not seen by
        // this screen.
        mDialogButtonListener = H.getUpdateManger().getDialogButtonListener();
        // Gives OK the initial focus, so key or remote navigation starts on the update choice.
        mBtnOk.requestFocus();
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SCBCUpdateDialogActivity.this, SCBCUpdateDownloadService.class);
                intent.putExtra(APK_URL, mAppUrl);
                startService(intent);
                // The download runs in the service after this screen closes; the cancel listener
                // is not called on this path.
                finish();
            }
        });

        mBtnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialogButtonListener != null) {
                    mDialogButtonListener.cancel();
                }
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (mDialogButtonListener != null) {
            mDialogButtonListener.cancel();
        }
        super.onBackPressed();
    }
}
