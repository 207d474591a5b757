/*
 * A "more" screen whose rows open fixed web pages in LinkWebviewActivity, start the feedback or
 * about screens, or slide up a share panel. The share panel's views live in the host activity's
 * layout rather than this fragment's, so the host layout must contain those ids. All wiring
 * happens in onActivityCreated, after onCreateView has produced the fragment view that getView()
 * returns. onResume and onPause report the same page name to Baidu StatService so that each visit
 * has a start and an end.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garmetro.jsypj.R;

public class MoreFragment extends Fragment {
	
	/**
	 * The share panel views come from the host activity and are kept in fields so that the open,
	 * close and touch listeners all act on the same instances.
	 */
	private RelativeLayout rlShare;
	private LinearLayout lyKongbaiShare,lyAreaShare,lyAllShareArea;
	private TextView txtCancelShare;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_more, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// getView() is non-null here because onCreateView has already returned the inflated
		// layout.
		RelativeLayout xszd = (RelativeLayout) getView().findViewById(R.id.xszd);
		xszd.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each web row sends its page address under the "default_url" extra, which
				// LinkWebviewActivity reads.
				Intent intent = new Intent(getActivity(), LinkWebviewActivity.class);
				intent.putExtra("default_url", "http://m.drivingapp.example/news_xszd");
				startActivity(intent);
				// The transition override follows startActivity directly so that it applies to the
				// launch that just happened.
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		RelativeLayout kcjq = (RelativeLayout) getView().findViewById(R.id.kcjq);
		kcjq.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LinkWebviewActivity.class);
				intent.putExtra("default_url", "http://m.drivingapp.example/news_kcjq");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		RelativeLayout jjss = (RelativeLayout) getView().findViewById(R.id.jjss);
		jjss.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LinkWebviewActivity.class);
				intent.putExtra("default_url", "http://m.drivingapp.example/jtbz_14");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		RelativeLayout jtbz = (RelativeLayout) getView().findViewById(R.id.jtbz);
		jtbz.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), LinkWebviewActivity.class);
				intent.putExtra("default_url", "http://m.drivingapp.example/jtbz");
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		RelativeLayout fxyy = (RelativeLayout) getView().findViewById(R.id.fxyy);
		
		
		// These ids are looked up on the activity, not on getView(). If the host layout lacks any
		// of them, the field stays null and the listener setup below fails.
		rlShare = (RelativeLayout) getActivity().findViewById(R.id.rlShare);
		lyKongbaiShare = (LinearLayout) getActivity().findViewById(R.id.kongbaiShare);
		lyAreaShare = (LinearLayout) getActivity().findViewById(R.id.areaShare);
		lyAllShareArea = (LinearLayout) getActivity().findViewById(R.id.allAreaShare);//进出
		txtCancelShare = (TextView) getActivity().findViewById(R.id.cancelShare);
		
		fxyy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The panel fades in from 0.1 to 1.0 alpha over 300 ms while its inner area slides
				// up. Both animations are attached before the panel is made visible, so they play
				// as it appears.
				AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
				aa.setDuration(300);
				rlShare.setAnimation(aa);
				
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
				lyAllShareArea.setAnimation(animation);
				
				rlShare.setVisibility(View.VISIBLE);
			}
		});
		
		// Tapping the blank area closes the panel the same way the cancel text does: a 200 ms
		// fade-out and a slide down, then GONE.
		lyKongbaiShare.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);
				
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);
				
				rlShare.setVisibility(View.GONE);
			}
		});
		txtCancelShare.setOnClickListener(new OnClickListener() {
		
			@Override
			public void onClick(View v) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);
				
				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);
				
				rlShare.setVisibility(View.GONE);
			}
		});
		
		// Returning true consumes every touch on the share area, so those touches are not passed
		// on to the views beneath it.
		lyAreaShare.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		RelativeLayout yjfk = (RelativeLayout) getView().findViewById(R.id.yjfk);
		yjfk.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Unlike the web rows, the feedback and about rows start their activities without
				// extras.
				Intent intent = new Intent(getActivity(), FeedbackActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
		RelativeLayout gyyy = (RelativeLayout) getView().findViewById(R.id.gyyy);
		gyyy.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The page name must match the one in onPause so that StatService can pair the start with
		// the end.
		StatService.onPageStart(getActivity(), "MoreFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "MoreFragment");
	}
}
