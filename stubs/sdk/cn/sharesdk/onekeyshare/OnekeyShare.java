/*
 * Stand-in for the ShareSDK one-key share UI (cn.sharesdk.onekeyshare.OnekeyShare), which no package
 * registry serves. Holds only the members the app calls: it keeps what the caller sets and show()
 * hands the title, text and url to Android's share chooser.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class OnekeyShare {
    private boolean ssoDisabled;
    private String title;
    private String titleUrl;
    private String text;
    private String imageUrl;
    private String url;
    private String comment;
    private String site;
    private String siteUrl;

    public void disableSSOWhenAuthorize() {
        ssoDisabled = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
        this.titleUrl = titleUrl;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    /**
     * Opens the share chooser on the main thread (callers may be on a worker thread): the title
     * as subject and chooser title, the text followed by the url as the shared text.
     */
    public void show(final Context context) {
        final Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, url == null ? text : text + " " + url);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent chooser = Intent.createChooser(send, title);
                if (!(context instanceof Activity)) {
                    chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(chooser);
            }
        });
    }
}
