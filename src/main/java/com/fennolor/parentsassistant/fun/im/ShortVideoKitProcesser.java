/*
 * Provides the static helpers behind the chat screen's short-video feature, on top of the SDK's
 * core short-video processor. Tapping the reply-bar video item logs a click, checks free storage
 * and creates a temporary image file on a worker thread. Back on the caller's handler, it then
 * launches the recorder. The recorder's result Intent is validated field by field and turned into
 * a video message sent through the chatting reply. Separate helpers decide whether the video item
 * appears in the reply bar, open a player for a received video after the read-storage permission
 * is granted, and build the recorder launch Intent. Two static flags cache whether the recorder
 * library is present, so that class lookup runs at most once per process.
 */
package com.fennolor.parentsassistant.fun.im;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.mobileim.YWChannel;
import com.alibaba.mobileim.aop.AspectChattingFragment;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.conversation.YWMessageChannel;
import com.alibaba.mobileim.conversation.YWVideoMessageBody;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.kit.chat.view.IChattingDetailView;
import com.alibaba.mobileim.ui.chat.widget.IChattingReply;
import com.alibaba.mobileim.utility.IMFileTools;
import com.alibaba.mobileim.utility.IMMediaTools;
import com.alibaba.mobileim.utility.IMNotificationUtils;
import com.alibaba.mobileim.utility.IMUtil;
import com.alibaba.mobileim.utility.Nav;
import com.alibaba.mobileim.utility.ShortVideoCoreProcesser;
import com.alibaba.util.CommitManager;
import com.alibaba.wxlib.config.StorageConstant;
import com.alibaba.wxlib.thread.WXThreadPoolMgr;
import com.alibaba.wxlib.util.IMPrefsTools;
import com.alibaba.wxlib.util.IWxCallback;
import com.alibaba.wxlib.util.RequestPermissionUtil;
import com.fennolor.parentsassistant.R;

import java.io.File;
import java.util.List;

/**
 *
 * <p>短视频类处理类。</p>
 *
 */
public class ShortVideoKitProcesser extends ShortVideoCoreProcesser {
    public static final int FIX_CHATTING_UI_BUBBLE_WIDTH = 480;
    /**
     * Sent as the recorder's maxDuration extra in showRecordShortVideo; 15000 caps a recording at
     * 15 seconds.
     */
    public static final int MAX_DURATION = 15000;
    /**
     * Sent unchanged as the recorder's quality extra.
     */
    public static final String QUALITY = "low";
    public static boolean mHasClickedIMVideo = false;

    /**
     * The analytics label depends on the conversation type: P2P and SHOP share one label, Tribe
     * gets another, and any other type logs nothing but still goes on to record. The recorder is
     * started only when the storage check passes.
     */
    public static void onShortVideoReplyBarItemClick( IChattingReply chattingRrply, final Activity context, final Fragment mFragment, final Handler handler,
                                                      final YWConversation conversation) {
        if (conversation.getConversationType().getValue() == YWConversationType.P2P.getValue()
            || conversation.getConversationType().getValue() == YWConversationType.SHOP.getValue()) {
            CommitManager.commitClick(CommitManager.getActivityPageName(context), "Button_Shortvideo");
        } else if (conversation.getConversationType().getValue() == YWConversationType.Tribe.getValue()) {
            CommitManager.commitClick(CommitManager.getActivityPageName(context), "Button_Shortvideo_Tribe");
        }
        // Records that the feature has been used; the write happens only while the flag is still
        // false.
        if (!IMPrefsTools.getBooleanPrefs(context, "ShortVideoIsOldPref")) {
            IMPrefsTools.setBooleanPrefs(context, "ShortVideoIsOldPref", true);
        }
        long SDCardRemainMB = IMUtil.getSDFreeSize();
        // A negative free-size result skips the low-space branch entirely. A result of 0 or 1
        // shows the toast and neither launches the recorder nor calls onPrepareMsg, while 2 or
        // more proceeds.
        if (SDCardRemainMB >= 0 && SDCardRemainMB < 2) {
            IMNotificationUtils.showToast(R.string.aliwx_no_enough_sdcard_size, context);
        } else {
            // File creation runs off the calling thread, and its outcome is posted through the
            // caller's handler. The launch or the Toast therefore runs on the handler's thread,
            // which must be able to show UI.
            WXThreadPoolMgr.getInstance().doAsyncRun(new Runnable() {
                @Override
                public void run() {
                    final File imageTempFile = IMFileTools.createImageFile(StorageConstant.getFilePath());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A null file is treated as failure, so the error toast replaces the
                            // recorder launch.
                            if (imageTempFile != null) {
                                IMMediaTools.startShortVideoActivity(context, mFragment, 18);
                            } else {
                                Toast.makeText(context, R.string.aliwx_record_video_fail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });
            // This runs as soon as the async task is queued, before the temp file exists and
            // whatever its outcome.
            chattingRrply.onPrepareMsg(3);
        }
    }

    /**
     * Builds at most one video item, always with id 6003, and appends it to the caller's list. For
     * app id 2, the item is added only for P2P, SHOP, or Tribe when the EnableTribeSendShortVideo
     * pref is true (default false). For other app ids it is always added, but may be marked
     * hidden.
     */
    public static void addShortVideoItemToReplyBar(NormalChattingDetailPresenter mPresenter, Activity context,
                                                   AspectChattingFragment mAspectFragment,
                                                   List<ReplyBarItem> tempReplyBarItemList) {
        if (IMChannel.getAppId() == 2 ){
            boolean enableTribeVideo= IMPrefsTools.getBooleanPrefs(context, "EnableTribeSendShortVideo", false);
            if (mPresenter.getConversation().getConversationType() == YWConversationType.P2P
                || mPresenter.getConversation().getConversationType() == YWConversationType.SHOP
                    || (mPresenter.getConversation().getConversationType() == YWConversationType.Tribe && enableTribeVideo)
                    ) {
                ReplyBarItem video = new ReplyBarItem();
                video.setItemImageRes(R.drawable.aliwx_reply_bar_shortvideo);
                video.setItemLabel(context.getString(R.string.aliwx_reply_bar_video));
                // A custom album item overrides the icon only when its resource id is positive,
                // and the label only when it is non-empty. Each field falls back to the default
                // independently.
                if (mAspectFragment.getCustomAlbumReplyBarItem() != null) {
                    if (mAspectFragment.getCustomAlbumReplyBarItem().getItemImageRes() > 0) {
                        video.setItemImageRes(mAspectFragment.getCustomAlbumReplyBarItem().getItemImageRes());
                    }
                    if (!TextUtils.isEmpty(mAspectFragment.getCustomAlbumReplyBarItem().getItemLabel())) {
                        video.setItemLabel(mAspectFragment.getCustomAlbumReplyBarItem().getItemLabel());
                    }
                }
                video.setItemId(6003);
                tempReplyBarItemList.add(video);
            }
        }else{
            ReplyBarItem video = new ReplyBarItem();
            video.setItemImageRes(R.drawable.aliwx_reply_bar_shortvideo);
            video.setItemLabel(context.getString(R.string.aliwx_reply_bar_video));
            video.setItemId(6003);
            // The item is kept in the list but hidden when the recorder class is absent or the
            // conversation is a Tribe.
            if (!haveShortVideoLibrary() || mPresenter.getConversation().getConversationType() == YWConversationType.Tribe) {
                video.setNeedHide(true);
            }
            tempReplyBarItemList.add(video);
        }

    }

    /**
     * Cached outcome of the class lookup; it is meaningful only once haveCheckedShortVideoLibrary
     * is true.
     */
    private static boolean compiledShortVideoLibrary = false;
    private static boolean haveCheckedShortVideoLibrary = false;

    /**
     * Looks the recorder activity class up by name on the first call and returns the cached result
     * afterwards.
     */
    private static boolean haveShortVideoLibrary() {
        boolean have = false;
        if (!haveCheckedShortVideoLibrary) {
            try {

                Class.forName("com.im.IMRecordVideoActivity");
                compiledShortVideoLibrary = true;
                have = true;
                haveCheckedShortVideoLibrary = true;
            } catch (ClassNotFoundException e) {
                compiledShortVideoLibrary = false;
                have = false;
                // A failed lookup is cached too, so later calls return false without retrying.
                haveCheckedShortVideoLibrary = true;
                e.printStackTrace();
            }
        } else {
            have = compiledShortVideoLibrary;
        }

        return have;
    }

    /**
     * The reply bar window is hidden first, even when data is null. A null Intent sends nothing
     * and shows no toast. The extras are checked in order, and the first failure shows the
     * file-read error toast on the application context and returns without sending.
     */
    public static void dealWithShortVideoRecordResult(Intent data, ChattingReplayBar mReplyBar, Activity context, IChattingReply mChattingReply) {
        mReplyBar.hideWindow();
        if (data != null) {
            String videoPath = data.getStringExtra("videoPath");
            // The path must name an existing regular file; a missing extra or a directory is
            // rejected.
            if (TextUtils.isEmpty(videoPath) || !(new File(videoPath).isFile())) {
                IMNotificationUtils.showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }
            String framePicPath = data.getStringExtra("framePicPath");
            if (TextUtils.isEmpty(framePicPath) || !(new File(framePicPath).isFile())) {
                IMNotificationUtils.showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }
            // A missing extra defaults to 0, so an absent duration is rejected the same way as a
            // zero one.
            int videoDuration = data.getIntExtra("videoDuration", 0);
            if (videoDuration == 0) {
                IMNotificationUtils.showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }
            int videoSize = data.getIntExtra("videoSize", 0);
            if (videoSize == 0) {
                IMNotificationUtils.showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }
            int framePicWidth = data.getIntExtra("framePicWidth", 0);
            if (framePicWidth == 0) {
                IMNotificationUtils.showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }
            int framePicHeight = data.getIntExtra("framePicHeight", 0);
            if (framePicHeight == 0) {
                IMNotificationUtils.showToast(R.string.aliwx_file_read_err, YWChannel.getApplication());
                return;
            }
            // All six validated values go into the message, so the message is built only after
            // every check passes.
            YWMessage videoMessage = YWMessageChannel.createShortVideoMessage(videoPath, framePicPath, videoDuration, videoSize, framePicWidth, framePicHeight);
            mChattingReply.sendMessage(videoMessage);
        }
    }

    /**
     * Logs the play click and hides the keyboard for any message subtype; only the short-video
     * subtype goes on to open the player.
     */
    public static void onClickShortVideoItem(final YWMessage msg, final IChattingDetailView mChattingDetialView, final Fragment fragment) {
        CommitManager.commitClick(CommitManager.getActivityPageName(fragment.getActivity()), "Video_Play");
        mChattingDetialView.hidKeyBoard();
        if (msg.getSubType() == 3) { //sub_type = 3 表示短视频
            // Playback starts only from onSuccess; onError and onProgress are empty, so a denied
            // permission leaves the user on the chat with no message.
            RequestPermissionUtil.requestReadSdCardPermission(fragment, new IWxCallback() {

                @Override
                public void onSuccess(Object... result) {
                    YWVideoMessageBody tMsgBody = (YWVideoMessageBody) msg.getMessageBody();
                    Uri uri = Uri.parse("http://svideo.m.taobao.com/av/implayer.html"); //设置播放器的固定url
                    // The video's local path, cover path, size and message id travel as extras on
                    // a view Intent for the fixed player URI. Nav starts it with request code 0.
                    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                    intent.putExtra("videoPath", tMsgBody.getContent()); //短视频路径
                    intent.putExtra("framePicPath",tMsgBody.getFramePic()); //短视频封面路径
                    intent.putExtra("videoSize",tMsgBody.getFileSize()); //视频文件大小
                    intent.putExtra("msgId", msg.getMsgId());
                    Nav.startActivityWithUri(fragment.getActivity(), fragment.getActivity().getPackageManager(),
                        intent, 0);
                }

                @Override
                public void onError(int code, String info) {
                }

                @Override
                public void onProgress(int progress) {
                }
            });
        }
    }

    /**
     * An empty Bundle is merged into the Intent after the two extras are put. When the fragment is
     * attached, the launch goes through the fragment, so the result comes back to the fragment's
     * onActivityResult. Otherwise the activity launches it. Both paths use context's package
     * manager, so context must not be null.
     */
    public static void showRecordShortVideo(Activity context, Fragment fragment, int requestCode) {
        Uri uri = Uri.parse("http://svideo.m.taobao.com/av/imrecorder.html"); //设置录制器的固定url
        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        Bundle bundle = new Bundle();
        intent.putExtra("quality",QUALITY); //视频质量
        intent.putExtra("maxDuration",MAX_DURATION); //视频录制的最长时长，单位为毫秒
        intent.putExtras(bundle);
        if (fragment != null && fragment.getActivity() != null) {
            Nav.startActivityWithUri(fragment, context.getPackageManager(),
                intent, requestCode);
        } else {
            Nav.startActivityWithUri(context, context.getPackageManager(),
                intent, requestCode);
        }
    }
}
