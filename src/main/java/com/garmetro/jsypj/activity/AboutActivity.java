/*
 * Shows an about screen with the app icon drawn with rounded corners, a back control and a rating
 * row that opens the app's store listing. bindWidget inflates the layout and looks up the views
 * that bindWidgetEevent and process then use, so it has to run before them. The back button and
 * the hardware back key both close the screen with the same slide-to-the-right animation.
 */
package com.garmetro.jsypj.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.util.ImageUtil;

/**
 * 关于界面
 */
public class AboutActivity extends BaseActivity {
    private ImageView imgAppIcon; // App logo图片
    private ImageView btnBack; // 返回按钮
    private LinearLayout lyPf; // 五星评价

    // 绑定控件
    @Override
    public void bindWidget() {
        setContentView(R.layout.activity_about);

        imgAppIcon = (ImageView) findViewById(R.id.appIcon);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        lyPf = (LinearLayout) findViewById(R.id.pf);
    }

    // 绑定控件的事件
    @Override
    public void bindWidgetEevent() {
        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
                // The transition is applied right after finish so the closing screen slides out to
                // the right instead of using the default window animation.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        lyPf.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    // The market: URI is built from this app's own package name; if no installed
                    // app handles it, startActivity throws ActivityNotFoundException, which is
                    // caught and only logged, so the tap does nothing.
                    Uri uri = Uri.parse("market://details?id="
                            + getPackageName());
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(it);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 将逻辑写在这里，就是进来时就处理数据这类
    @Override
    public void process() {
        Bitmap appIcon = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
        // A corner radius of 30 is applied to the decoded bitmap, and the rounded copy replaces
        // the original reference before it is shown.
        appIcon = ImageUtil.toRoundCorner(appIcon, 30);
        imgAppIcon.setImageBitmap(appIcon);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is consumed (returns true); every other key goes to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }
}
