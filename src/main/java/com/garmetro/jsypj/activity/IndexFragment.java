/*
 * Shows a list of coaches for one region code (pca) and lets the user change the region, open a
 * coach's details or open a share panel. The region comes from the stored "Location" value if
 * there is one. Otherwise location updates run every second until a city name arrives, and that
 * name is looked up in the city table to get its pca. Each time a pca is set, getCoachList fetches
 * the list into the shared mCoachInfoList, and the pull-to-refresh list view is given the same
 * parameter, endpoint and list. Results from the city picker (request 3) and the coach page
 * (request 4), and becoming visible again, update the region or the collected marks.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mobstat.StatService;
import com.garmetro.jsypj.R;
import com.garmetro.jsypj.adapter.CoachAdapter;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.AppUtil;
import com.garmetro.jsypj.base.widget.PullToRefreshListView;
import com.garmetro.jsypj.bean.CityInfo;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.dao.CityDao;
import com.garmetro.jsypj.entity.AppKv;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 首页
 */
public class IndexFragment extends Fragment {

	private LinearLayout lyLoading, lyNoNet;
	private PullToRefreshListView mPullToRefreshListView;
	private CoachAdapter mCoachAdapter;
	/**
	 * One list instance is shared by the adapter and the list view, so getCoachList refills it in
	 * place and never replaces it.
	 */
	private List<CoachInfoResult.CoachInfo> mCoachInfoList;

	private RelativeLayout rlShare;
	private LinearLayout lyKongbaiShare, lyAreaShare, lyAllShareArea;
	private TextView txtAreaView, txtNoData, txtCancelShare;
	/**
	 * Region code sent as the "pca" request parameter. It is set from the stored Location value,
	 * from the located city, or from the city picker.
	 */
	private String pca;
	private AppKvDao appKvDao;
	private CityDao cityDao;
	private LocationClient locationClient = null;
	/**
	 * Becomes true once a city has been located or the user has picked one. After that, location
	 * callbacks do nothing.
	 */
	private boolean locStatus = false;
	private ImageView bannerView;
	/**
	 * Replaced by the located city with "市" removed, so "南京市" becomes "南京" before it is looked up
	 * by name.
	 */
	private String defaultCity = "南京";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_index, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		txtAreaView = (TextView) getView().findViewById(R.id.areaView);
		txtNoData = (TextView) getView().findViewById(R.id.noData);
		lyNoNet = (LinearLayout) getView().findViewById(R.id.noNet);

		cityDao = new CityDao(getActivity().getApplicationContext());
		appKvDao = new AppKvDao(getActivity().getApplicationContext());

		mPullToRefreshListView = (PullToRefreshListView) getView()
				.findViewById(R.id.coachListView);
		bannerView = (ImageView) getView().findViewById(R.id.bannerView);
		lyLoading = (LinearLayout) getView().findViewById(R.id.loading);

		// Falls back to 1024 if the metrics can't be read. The banner height is a third of the
		// width, so a 1080 px screen gives a 360 px banner.
		int screenWidth = 1024;
		try {
			screenWidth = AppUtil.getDisplayMetrics(
					getActivity().getApplicationContext()).widthPixels;
		} catch (Exception e) {
			screenWidth = 1024;
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, screenWidth / 3);
		AbImageLoader mAbImageLoader = AbImageLoader.getInstance(getActivity());
		bannerView.setBackgroundDrawable(mAbImageLoader
				.getDrawable(R.drawable.banner));
		bannerView.setLayoutParams(params);

		RelativeLayout rlArea = (RelativeLayout) getView().findViewById(
				R.id.rlArea);
		rlArea.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CityActivity.class);
				// Request code 3 sends the picker's result to the city branch of onActivityResult.
				startActivityForResult(intent, 3);
				getActivity().overridePendingTransition(R.anim.push_up_in, 0);
			}
		});

		mCoachInfoList = new ArrayList<CoachInfoResult.CoachInfo>();
		mCoachAdapter = new CoachAdapter(
				getActivity().getApplicationContext(), mCoachInfoList);
		mPullToRefreshListView.setAdapter(mCoachAdapter);
		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// 列表项点击（第一行为下拉刷新头部）
				CoachInfoResult.CoachInfo coachInfo = mCoachInfoList
						.get(position - 1);

				Intent intent = new Intent(getActivity(),
						CoachInfoActivity.class);
				intent.putExtra("code", coachInfo.getCode());
				intent.putExtra("pca", pca);
				// Request code 4 makes onActivityResult reread the stored collection marks when
				// the coach page closes.
				startActivityForResult(intent, 4);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
		// With a stored region, location lookup is skipped entirely.
		AppKv appKv = appKvDao.getAppKvByKey("Location", "");
		if (null != appKv) {
			pca = appKv.getAppVal();
			// Fetches the list now. The list view gets the same pca, endpoint and shared list,
			// with page 1 as its current page.
			getCoachList();
			String[] items = { "pca" };
			String[] values = { pca };
			mPullToRefreshListView.setItems(items);
			mPullToRefreshListView.setValues(values);
			mPullToRefreshListView
					.setUrl("http://api.mnks.cn/v1/peijia/list.php");
			mPullToRefreshListView.setContext(getActivity());
			mPullToRefreshListView.setCoachInfoList(mCoachInfoList);
			mPullToRefreshListView.setCurrentPage(1);
			// 城市名称
			CityInfo cityInfo = cityDao.getByPca(pca);
			// If the pca has no row in the city table, the label keeps its layout text.
			if(cityInfo != null){
				txtAreaView.setText(cityInfo.getName());
			}
		} else {

			// 定位
			locationClient = new LocationClient(getActivity()
					.getApplicationContext());
			LocationClientOption option = new LocationClientOption();
			option.setProdName("jsypj_APP");
			// 打开GPS
			option.setOpenGps(true);
			// 返回的定位结果是百度经纬度，默认值gcj02
			option.setCoorType("bd09ll");
			// 设置发起定位请求的间隔时间为1000ms
			option.setScanSpan(1000);
			// 百度获取定位
			option.setAddrType("all");
			// 返回的定位结果包含地址信息
			option.setIsNeedAddress(true);
			// 设置定位模式
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			locationClient.setLocOption(option);
			locationClient.start();
			locationClient.registerLocationListener(new BDLocationListener() {

				@Override
				public void onReceiveLocation(BDLocation location) {
					// Callbacks keep coming every 1000 ms, so only the first fix with a non-empty
					// city name is used.
					if (location != null && !locStatus) {
						if (location.getCity() != null && !"".equals(location.getCity())) {
							locStatus = true;
							// 已定到城市，停止每秒一次的定位
							locationClient.stop();
							defaultCity = location.getCity();
							defaultCity = defaultCity.replace("市", "");
							txtAreaView.setText(defaultCity);

							CityInfo cityInfo = cityDao
									.getByName(defaultCity);
							// If the name has no row in the table, nothing is fetched or stored.
							if(cityInfo != null){
								
								pca = cityInfo.getPca();
								
								getCoachList();
								String[] items = { "pca" };
								String[] values = { pca };
								mPullToRefreshListView.setItems(items);
								mPullToRefreshListView.setValues(values);
								mPullToRefreshListView
										.setUrl("http://api.mnks.cn/v1/peijia/list.php");
								mPullToRefreshListView
										.setContext(getActivity());
								mPullToRefreshListView
										.setCoachInfoList(mCoachInfoList);
								mPullToRefreshListView.setCurrentPage(1);

								// Saving the pca makes the next start take the stored-region
								// branch.
								AppKv appKv = new AppKv();
								appKv.setAppKey("Location");
								appKv.setAppVal(pca);
								appKv.setAppExpValue("2099-10:10 10:00:00");
								appKvDao.insertOrUpdateAppKv(appKv);
							}
						}
					}
				}
			});
		}

		ImageView btnShare = (ImageView) getView().findViewById(
				R.id.btn_head_right);
		// These share views are looked up in the host activity's layout, not in this fragment's
		// view.
		rlShare = (RelativeLayout) getActivity().findViewById(R.id.rlShare);
		lyKongbaiShare = (LinearLayout) getActivity().findViewById(
				R.id.kongbaiShare);
		lyAreaShare = (LinearLayout) getActivity().findViewById(R.id.areaShare);
		lyAllShareArea = (LinearLayout) getActivity().findViewById(
				R.id.allAreaShare);
		txtCancelShare = (TextView) getActivity().findViewById(
				R.id.cancelShare);
		btnShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
				aa.setDuration(300);
				rlShare.setAnimation(aa);

				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.push_up_in);
				lyAllShareArea.setAnimation(animation);
				// The panel fades in from 0.1 to full alpha over 300 ms while its content slides
				// up.
				rlShare.setVisibility(View.VISIBLE);
			}
		});
		lyKongbaiShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);

				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);
				// Tapping the blank area or cancel hides the panel with a 200 ms fade and a slide
				// out.
				rlShare.setVisibility(View.GONE);
			}
		});
		txtCancelShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);

				Animation animation = AnimationUtils.loadAnimation(
						getActivity(), R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);
				rlShare.setVisibility(View.GONE);
			}
		});
		lyAreaShare.setOnTouchListener(new View.OnTouchListener() {

			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch here, so it goes no further to the views
				// behind.
				return true;
			}
		});

	}

	/**
	 * Sends a GET with the pca. On success it replaces the shared list and shows either the list
	 * or the no-data text. On failure it shows the no-network view.
	 */
	private void getCoachList() {
		AbRequestParams params = new AbRequestParams();
		String[] items = { "pca" };
		String[] values = { pca };
		params.setParams(items, values);
		NetworkWeb networkWeb = NetworkWeb.newInstance(getActivity()
				.getApplicationContext(), "http://api.mnks.cn/v1/peijia/list.php");
		networkWeb.get(params, new AbHttpListener() {

			@Override
			public void onSuccess(String content) {
				// An empty-string data field is rewritten as an empty array, e.g. "data":""
				// becomes "data": [], so the JSON mapping gets a list.
				content = content.replaceAll("\"data\":\"\"", "\"data\": []");
				lyNoNet.setVisibility(View.GONE);
				CoachInfoResult coachInfoResult = AbJsonUtil.fromJson(content,
						CoachInfoResult.class);

				// Collected marks are read from the per-user key (user name + "Collection") and
				// applied only when logged in. Otherwise they are set to an empty string.
				AppKv appKv = appKvDao.getAppKvByKey(
						UserInfoDefault.getUserName() + "Collection", "");
				if (null != appKv && UserInfoDefault.isLoginFlg()) {
					mCoachAdapter.setCollect(appKv.getAppVal());
				} else {
					mCoachAdapter.setCollect("");
				}

				// Clearing and then adding keeps the same list instance bound to the adapter and
				// the list view.
				mCoachInfoList.clear();
				
				List<CoachInfoResult.CoachInfo> mCoachInfoListTemp = coachInfoResult.getData();

				mCoachInfoList.addAll(mCoachInfoListTemp);
				mCoachAdapter.notifyDataSetChanged();
				mPullToRefreshListView.setSelection(0);
				
				// An empty result hides the list and shows the no-data text.
				if(mCoachInfoListTemp.size() == 0){
					txtNoData.setVisibility(View.VISIBLE);
					mPullToRefreshListView.setVisibility(View.GONE);
				}else{
					txtNoData.setVisibility(View.GONE);
					mPullToRefreshListView.setVisibility(View.VISIBLE);
				}
				
				// The temporary list is cleared only after its items have been copied into
				// mCoachInfoList.
				mCoachInfoListTemp.clear();
				lyLoading.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(String content) {
				lyNoNet.setVisibility(View.VISIBLE);
				mPullToRefreshListView.setVisibility(View.GONE);
				lyLoading.setVisibility(View.GONE);
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A null intent means the picker closed without a choice, so nothing changes.
		if (requestCode == 3 && intent != null) {
			// 已手动选了城市，之后到来的定位结果不再覆盖它
			locStatus = true;
			if (locationClient != null) {
				locationClient.stop();
			}
			lyLoading.setVisibility(View.VISIBLE);
			mPullToRefreshListView.setVisibility(View.GONE);
			txtNoData.setVisibility(View.GONE);
			txtAreaView.setText(intent.getStringExtra("cityName"));
			pca = intent.getStringExtra("pca");

			getCoachList();
			String[] items = { "pca" };
			String[] values = { pca };
			mPullToRefreshListView.setItems(items);
			mPullToRefreshListView.setValues(values);
			mPullToRefreshListView.setUrl("http://api.mnks.cn/v1/peijia/list.php");
			mPullToRefreshListView.setContext(getActivity());
			mPullToRefreshListView.setCoachInfoList(mCoachInfoList);
			mPullToRefreshListView.setCurrentPage(1);

			AppKv appKv = new AppKv();
			appKv.setAppKey("Location");
			appKv.setAppVal(pca);
			appKv.setAppExpValue("2099-10:10 10:00:00");
			appKvDao.insertOrUpdateAppKv(appKv);
		} else if (requestCode == 4) {
			AppKv appKv = appKvDao.getAppKvByKey(
					UserInfoDefault.getUserName() + "Collection", "");
			// This branch does not check the login flag. It does nothing when there is no stored
			// value.
			if (null != appKv) {
				mCoachAdapter.setCollect(appKv.getAppVal());
				mCoachAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Each time the fragment is shown again, the collected marks are reread from the per-user
		// key.
		if (!hidden) {
            AppKv appKv = appKvDao.getAppKvByKey(
					UserInfoDefault.getUserName() + "Collection", "");
            if (null != appKv && UserInfoDefault.isLoginFlg()) {
            	mCoachAdapter.setCollect(appKv.getAppVal());
				mCoachAdapter.notifyDataSetChanged();
			} else {
				mCoachAdapter.setCollect("");
				mCoachAdapter.notifyDataSetChanged();
			}
        }
	}

	@Override
	public void onResume() {
		super.onResume();
		// This page-start call is paired with the page-end call in onPause for page statistics.
		StatService.onPageStart(getActivity(), "IndexFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "IndexFragment");
	}

	@Override
	public void onDestroy() {
		// Stops location updates so no callback runs after the fragment is gone.
		if (locationClient != null) {
			locationClient.stop();
		}
		super.onDestroy();
	}

}
