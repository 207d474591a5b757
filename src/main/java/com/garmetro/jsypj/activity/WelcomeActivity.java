/*
 * Shows a full-screen welcome image, turns on statistics debug output and all logging, then after
 * two seconds opens MainActivity and finishes. The Runnable posted in process is the only way
 * forward; onDestroy removes it, recycles the background bitmap and cancels pending loader work.
 */
package com.garmetro.jsypj.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.LogUtil;

public class WelcomeActivity extends BaseActivity {
	private Handler handler;
	private RelativeLayout imgLayout;
	private Runnable runnable;
	private AbImageLoader abImageLoader;
	@Override
	public void bindWidget() {
		this.setContentView(R.layout.activity_welcome);
		this.abImageLoader = AbImageLoader.getInstance(this.getApplicationContext());
		this.imgLayout = (RelativeLayout)findViewById(R.id.imgLayout);
		// onDestroy casts this background to BitmapDrawable to recycle its bitmap.
		this.imgLayout.setBackgroundDrawable(this.abImageLoader.getDrawable(R.drawable.ico_welcome));
	}
	@Override
	public void process() {
		//百度统计
		StatService.setDebugOn(true);
		//日志生成
		LogUtil.openAll();
		
		//两秒后进入主界面
		this.handler = new Handler();
		this.runnable = new Runnable(){  
            @Override  
            public void run() {  
                Intent intent = new Intent(WelcomeActivity.this,MainActivity.class);
                startActivity(intent);
                finish(); 
            }  
		};
		// 2000 ms delay before switching screens.
		this.handler.postDelayed(this.runnable, 2000);
	}
	
	@Override  
    public void onDestroy(){  
		if(this.imgLayout!=null){
			BitmapDrawable bd = (BitmapDrawable) this.imgLayout.getBackground();
			if(bd != null) {
		        Bitmap hisBitmap = bd.getBitmap();
		        // The isRecycled check keeps recycle from running twice on one bitmap.
		        if(!hisBitmap.isRecycled()){
		        	hisBitmap.recycle();
		        }
			}
			this.imgLayout = null;
		}
		if(this.handler!=null){
			// Removing the runnable means a screen destroyed within the two seconds never starts
			// MainActivity.
			this.handler.removeCallbacks(this.runnable);
			this.handler = null;
		}
        if(this.abImageLoader!=null){
        	this.abImageLoader.cancelAll();
        }
        super.onDestroy();
        System.gc();
    }
}
