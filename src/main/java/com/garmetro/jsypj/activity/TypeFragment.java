/*
 * Shows a searchable, sortable list of coaches fetched over HTTP and lets the user open a coach's
 * details. Four fields (pca, sortField, sortBy, searchKey) form the query. Each sort header, the
 * search and cancel buttons, and reshowing the fragment change those fields, call getCoachList to
 * fetch the list, then hand the same values to the PullToRefreshListView and reset its page to 1.
 * getCoachList switches between the loading, list, no-data and no-network views and refills the
 * shared mCoachInfoList in place. A share panel in the host activity is faded in and out, and
 * returning from coach details refreshes the favourite marks.
 */
package com.garmetro.jsypj.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.garmetro.jsypj.R;
import com.garmetro.jsypj.adapter.CoachAdapter;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.StringUtils;
import com.garmetro.jsypj.base.widget.PullToRefreshListView;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

import java.util.ArrayList;
import java.util.List;

public class TypeFragment extends Fragment {
	/**
	 * 教练列表搜索框
	 */
	private EditText edtSearch;
	/**
	 * 教练列表搜索按钮
	 */
	private TextView btnSearch;
	/**
	 * 教练列表取消搜索按钮
	 */
	private ImageView btnCancelSearch;

	/**
	 * Value of the "Location" entry in AppKvDao, read at setup and whenever the fragment is shown
	 * again; it stays null if no entry exists. It is sent as the pca request parameter and passed
	 * on to the details screen.
	 */
	private String pca;
	/**
	 * Text of the search box as of the last search or cancel press, not the live text; it is an
	 * empty string after setup and after cancel.
	 */
	private String searchKey;
	/**
	 * Either "asc" or "desc"; a sort header flips it to "asc" only when its own field is already
	 * active and descending.
	 */
	private String sortBy;
	/**
	 * The active header's field: "CDT", "price" or "browse", starting at "CDT".
	 */
	private String sortField;

	private RelativeLayout rlReleaseOrder;
	private TextView txtReleaseOrder;
	private ImageView imgReleaseOrder;
	private RelativeLayout rlPriceOrder;
	private TextView txtPriceOrder;
	private ImageView imgPriceOrder;
	private RelativeLayout rlPopularityOrder;
	private TextView txtPopularityOrder;
	private ImageView imgPopularityOrder;
	/**
	 * Local key-value store, used here for the location and for the per-user favourites string
	 * stored under the user name plus "Collection".
	 */
	private AppKvDao appKvDao;
	private CoachAdapter mCoachAdapter;
	private LinearLayout lyCoach;
	private Context mContext;
	private List<CoachInfoResult.CoachInfo> mCoachInfoList;
	private TextView txtNoData;
	private PullToRefreshListView mPullToRefreshListView;

	private RelativeLayout rlShare;
	private LinearLayout lyKongbaiShare;
	private LinearLayout lyAreaShare;
	private LinearLayout lyAllShareArea;
	private TextView txtCancelShare;

	/**
	 * Loading view shown while a getCoachList request is pending; both onSuccess and onFailure
	 * hide it again.
	 */
	private LinearLayout lyLoading;

	private LinearLayout lyNoNet;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_type, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mContext is set here, so the handlers below that read it work only after
		// onActivityCreated has run.
		mContext=getActivity();
		lyCoach = (LinearLayout) getView().findViewById(R.id.lyCoach);
		edtSearch = (EditText) getView().findViewById(R.id.edtSearch);
		btnSearch = (TextView) getView().findViewById(R.id.btnSearch);
		btnCancelSearch = (ImageView) getView().findViewById(R.id.btnCancelSearch);
		txtNoData = (TextView) getView().findViewById(R.id.noData);
		lyNoNet = (LinearLayout) getView().findViewById(R.id.noNet);

		mPullToRefreshListView = (PullToRefreshListView) getView().findViewById(R.id.coachListView);
		rlReleaseOrder = (RelativeLayout) getView().findViewById(R.id.releaseOrder);
		txtReleaseOrder = (TextView) getView().findViewById(R.id.txtReleaseOrder);
		imgReleaseOrder = (ImageView) getView().findViewById(R.id.imgReleaseOrder);
		rlPriceOrder = (RelativeLayout) getView().findViewById(R.id.priceOrder);
		txtPriceOrder = (TextView) getView().findViewById(R.id.txtPriceOrder);
		imgPriceOrder = (ImageView) getView().findViewById(R.id.imgPriceOrder);
		rlPopularityOrder = (RelativeLayout) getView().findViewById(R.id.popularityOrder);
		txtPopularityOrder = (TextView) getView().findViewById(R.id.txtPopularityOrder);
		imgPopularityOrder = (ImageView) getView().findViewById(R.id.imgPopularityOrder);
		appKvDao = new AppKvDao(getActivity().getApplicationContext());

		lyLoading = (LinearLayout) getView().findViewById(R.id.loading);

		AppKv appKv = appKvDao.getAppKvByKey("Location", "");
		if (appKv != null) {
			pca = appKv.getAppVal();
		}

		rlReleaseOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trace: with CDT desc active, a tap switches to asc and shows shang_selected, and
				// a second tap goes back to desc with xia_selected. From any other state, the
				// first tap gives CDT desc.
				if("CDT".equals(sortField) && "desc".equals(sortBy)) {
					imgReleaseOrder.setImageResource(R.drawable.shang_selected);
					sortBy = "asc";
				} else {
					imgReleaseOrder.setImageResource(R.drawable.xia_selected);
					sortBy = "desc";
				}
				// Only the tapped header gets the highlight colour; the other two are reset to the
				// grey colour and the shang_unselected icon.
				txtReleaseOrder.setTextColor(getResources().getColorStateList(R.color.text_color_F5A105));
				txtPriceOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPriceOrder.setImageResource(R.drawable.shang_unselected);
				txtPopularityOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPopularityOrder.setImageResource(R.drawable.shang_unselected);

				sortField = "CDT";
				getCoachList();
				// The list view receives the same four parameter names and values, and its page is
				// reset to 1 with the footer removed, so its stored query and page match the
				// request just sent.
				String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
				String[] values = new String[] {pca, sortField, sortBy, searchKey};
				mPullToRefreshListView.setItems(items);
				mPullToRefreshListView.setValues(values);
				mPullToRefreshListView.setCurrentPage(1);
				mPullToRefreshListView.removeFooterView();
			}
		});

		rlPriceOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle as the release header, keyed on "price": price desc becomes asc, and
				// any other state becomes price desc.
				if ("price".equals(sortField) && "desc".equals(sortBy)) {
					imgPriceOrder.setImageResource(R.drawable.shang_selected);
					sortBy = "asc";
				} else {
					imgPriceOrder.setImageResource(R.drawable.xia_selected);
					sortBy = "desc";
				}
				txtReleaseOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgReleaseOrder.setImageResource(R.drawable.shang_unselected);
				txtPriceOrder.setTextColor(getResources().getColorStateList(R.color.text_color_F5A105));
				txtPopularityOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPopularityOrder.setImageResource(R.drawable.shang_unselected);

				sortField = "price";
				getCoachList();
				String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
				String[] values = new String[] {pca, sortField, sortBy, searchKey};
				mPullToRefreshListView.setItems(items);
				mPullToRefreshListView.setValues(values);
				mPullToRefreshListView.setCurrentPage(1);
				mPullToRefreshListView.removeFooterView();
			}
		});


		rlPopularityOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same toggle keyed on "browse": browse desc becomes asc, and anything else
				// becomes browse desc.
				if ("browse".equals(sortField) && "desc".equals(sortBy)) {
					imgPopularityOrder.setImageResource(R.drawable.shang_selected);
					sortBy = "asc";
				} else {
					imgPopularityOrder.setImageResource(R.drawable.xia_selected);
					sortBy = "desc";
				}
				txtReleaseOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgReleaseOrder.setImageResource(R.drawable.shang_unselected);
				txtPriceOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPriceOrder.setImageResource(R.drawable.shang_unselected);
				txtPopularityOrder.setTextColor(getResources().getColorStateList(R.color.text_color_F5A105));

				sortField = "browse";
				getCoachList();
				String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
				String[] values = new String[] {pca, sortField, sortBy, searchKey};
				mPullToRefreshListView.setItems(items);
				mPullToRefreshListView.setValues(values);
				mPullToRefreshListView.setCurrentPage(1);
				mPullToRefreshListView.removeFooterView();
			}
		});

		//监听输入框的内容变化
		edtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both branches apply the same full-width layout params; only the visibility of
				// the search and cancel buttons depends on whether the box has text.
				if (!"".equals(edtSearch.getText().toString())) {//输入框内容不为空
					RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					edtSearch.setLayoutParams(imgParams);
					btnCancelSearch.setVisibility(View.VISIBLE);//显示取消按钮
					btnSearch.setVisibility(View.VISIBLE);//显示搜索按钮
				} else {//输入框内容为空
					RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					edtSearch.setLayoutParams(imgParams);
					btnCancelSearch.setVisibility(View.GONE);//隐藏取消按钮
					btnSearch.setVisibility(View.GONE);//隐藏搜索按钮
				}
			}
		});

		//搜索按钮的点击事件
		btnSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// searchKey changes only here and on cancel, so typing alone never changes the
				// query or triggers a fetch.
				searchKey = edtSearch.getText().toString();
				getCoachList();
				String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
				String[] values = new String[] {pca, sortField, sortBy, searchKey};
				mPullToRefreshListView.setItems(items);
				mPullToRefreshListView.setValues(values);
				mPullToRefreshListView.setCurrentPage(1);
				mPullToRefreshListView.removeFooterView();
			}
		});

		//取消搜索按钮的点击事件
		btnCancelSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

				// Clearing the text fires afterTextChanged, which hides both buttons; searchKey
				// then becomes empty and the list is fetched again without a key.
				edtSearch.setText("");//将输入框的内容设置为空
				searchKey = edtSearch.getText().toString();
				getCoachList();
				String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
				String[] values = new String[] {pca, sortField, sortBy, searchKey};
				mPullToRefreshListView.setItems(items);
				mPullToRefreshListView.setValues(values);
				mPullToRefreshListView.setCurrentPage(1);
				mPullToRefreshListView.removeFooterView();
			}
		});

		//教练ListView的触摸事件,隐藏软键盘
		lyCoach.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// Returns what hideSoftInputFromWindow reports, so the touch is consumed only when
				// the hide request succeeds; otherwise the event passes on.
				boolean handled = false;
				if (getActivity().getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					handled = imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);//隐藏软键盘
				}
				return handled;
			}
		});

		mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of mCoachInfoList indexes, so a tap at position 1
				// opens the coach at index 0.
				CoachInfoResult.CoachInfo coachInfo = mCoachInfoList.get(position - 1);
				Intent intent = new Intent(getActivity(), CoachInfoActivity.class);
				intent.putExtra("code", coachInfo.getCode());
				intent.putExtra("pca", pca);
				// Request code 5 is checked in onActivityResult, which reloads the favourite marks
				// after the details screen closes.
				startActivityForResult(intent, 5);//用于收藏教练时使用
				getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});

		// Initial query is CDT descending with an empty key, and the release header is highlighted
		// with xia_selected, the same look the release handler gives CDT desc.
		sortField = "CDT";
		sortBy = "desc";
		searchKey = "";
		txtReleaseOrder.setTextColor(getResources().getColorStateList(R.color.text_color_F5A105));
		imgReleaseOrder.setImageResource(R.drawable.xia_selected);
		txtPriceOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
		imgPriceOrder.setImageResource(R.drawable.shang_unselected);
		txtPopularityOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
		imgPopularityOrder.setImageResource(R.drawable.shang_unselected);
		// The adapter and the list view (setCoachInfoList) both hold this same list instance.
		// getCoachList only clears and refills it, and reassigning the field would detach them
		// from the data.
		mCoachInfoList = new ArrayList<CoachInfoResult.CoachInfo>();
		mCoachAdapter = new CoachAdapter(getActivity().getApplicationContext(), mCoachInfoList);

		// The adapter is attached before the first fetch, so the in-place refill in onSuccess has
		// a view to notify.
		mPullToRefreshListView.setAdapter(mCoachAdapter);
		getCoachList();

		String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
		String[] values = new String[] {pca, sortField, sortBy, searchKey};
		mPullToRefreshListView.setItems(items);
		mPullToRefreshListView.setValues(values);
		// The list view gets the same endpoint as getCoachList, the host activity as context, and
		// the shared row list, starting at page 1.
		mPullToRefreshListView.setUrl("http://api.coachlist.example/v1/peijia/list.php");
		mPullToRefreshListView.setContext(getActivity());
		mPullToRefreshListView.setCoachInfoList(mCoachInfoList);
		mPullToRefreshListView.setCurrentPage(1);


		//title栏右边的分享
		ImageView btnShare = (ImageView) getView().findViewById(R.id.btn_head_right);
		// The share panel views are looked up in the host activity's layout, not the fragment's,
		// so the activity must provide these ids.
		rlShare = (RelativeLayout) getActivity().findViewById(R.id.rlShare);
		lyKongbaiShare = (LinearLayout) getActivity().findViewById(R.id.kongbaiShare);
		lyAreaShare = (LinearLayout) getActivity().findViewById(R.id.areaShare);
		lyAllShareArea = (LinearLayout) getActivity().findViewById(R.id.allAreaShare);
		txtCancelShare = (TextView) getActivity().findViewById(R.id.cancelShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//隐藏软键盘
				if(getActivity().getCurrentFocus() != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);//隐藏软键盘
				}
				//渐变动画显示分享布局
				AlphaAnimation aa = new AlphaAnimation(0.1f, 1.0f);
				aa.setDuration(300);
				rlShare.setAnimation(aa);

				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_in);
				lyAllShareArea.setAnimation(animation);
				rlShare.setVisibility(View.VISIBLE);
			}
		});

		// Tapping the blank area or the cancel text hides the panel in the same way: a 200 ms fade
		// to 0.1 opacity plus push_up_out, then GONE.
		lyKongbaiShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//渐变动画隐藏分享布局
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);

				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);
				rlShare.setVisibility(View.GONE);
			}
		});

		txtCancelShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//渐变动画隐藏分享布局
				AlphaAnimation aa = new AlphaAnimation(1.0f, 0.1f);
				aa.setDuration(200);
				rlShare.setAnimation(aa);

				Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_out);
				lyAllShareArea.setAnimation(animation);
				rlShare.setVisibility(View.GONE);
			}
		});

		// Returning true consumes every touch on the share area, so those events stop there
		// instead of being passed to the views behind it.
		lyAreaShare.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Only request code 5 from the coach details screen is handled. resultCode is not checked,
		// so the marks reload however that screen was closed.
		if (requestCode == 5) { //从教练详情返回后刷新收藏状态
			// Unlike onSuccess, this path does not check the login flag; if the favourites entry
			// is missing, the adapter keeps its previous marks.
			AppKv appKvCollection = appKvDao.getAppKvByKey(UserInfoDefault.getUserName() + "Collection", "");
			if (appKvCollection != null) {
				mCoachAdapter.setCollect(appKvCollection.getAppVal());
				mCoachAdapter.notifyDataSetChanged();
			}
		}
	}

	//根据条件获取教练列表
	private void getCoachList() {
		// The list and both empty-state views are hidden while loading. When the request ends, one
		// of them is shown again: the list or no-data on success, no-network on failure.
		lyLoading.setVisibility(View.VISIBLE);//显示加载动画
		mPullToRefreshListView.setVisibility(View.GONE);//隐藏教练列表
		txtNoData.setVisibility(View.GONE);//隐藏没有数据布局
		lyNoNet.setVisibility(View.GONE);//隐藏无网络时布局

		//自定义网络请求类
		AbRequestParams params=new AbRequestParams();
		String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
		// Each value passes through StringUtils.toStr before it is added to the request, including
		// pca, which may still be null.
		String[] values = new String[] {StringUtils.toStr(pca), StringUtils.toStr(sortField), StringUtils.toStr(sortBy), StringUtils.toStr(searchKey)};
		params.setParams(items, values);

		NetworkWeb networkWeb= NetworkWeb.newInstance(getActivity().getApplicationContext(), "http://api.coachlist.example/v1/peijia/list.php");
		networkWeb.get(params, new AbHttpListener(){
			@Override
			public void onSuccess(String content) {
				//Json解析,修改错误的类型数据
				content = content.replaceAll("\"data\":\"\"", "\"data\": []");
				CoachInfoResult coachInfoResult = AbJsonUtil.fromJson(content,CoachInfoResult.class);

				// 组装新的数据
				AppKv appKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName() + "Collection", "");
				if (appKv != null && UserInfoDefault.isLoginFlg()) {
					mCoachAdapter.setCollect(appKv.getAppVal());
				} else {
					mCoachAdapter.setCollect("");//未登陆时，将收藏列表设为空值
				}
				// The shared list is cleared and refilled rather than replaced, then the adapter
				// is notified and the list scrolls back to the top.
				mCoachInfoList.clear();// 清除原始数据
				List<CoachInfoResult.CoachInfo> mCoachInfoListTemp = coachInfoResult.getData();
				mCoachInfoList.addAll(mCoachInfoListTemp);
				mCoachAdapter.notifyDataSetChanged();
				mPullToRefreshListView.setSelection(0);

				if (mCoachInfoListTemp.size() == 0) {//显示没有数据
					txtNoData.setVisibility(View.VISIBLE);//显示没有数据布局
					mPullToRefreshListView.setVisibility(View.GONE);//隐藏教练列表
				} else {//显示教练列表
					txtNoData.setVisibility(View.GONE);//隐藏没有数据布局
					mPullToRefreshListView.setVisibility(View.VISIBLE);//显示教练列表
				}
				// addAll copied the element references into mCoachInfoList, so clearing the parsed
				// list here does not empty the displayed rows.
				mCoachInfoListTemp.clear();
				lyLoading.setVisibility(View.GONE);//隐藏加载动画
			}
			@Override
			public void onFailure(String content) {
				// On failure, the previous rows stay in mCoachInfoList, but the list is hidden
				// behind the no-network view.
				lyNoNet.setVisibility(View.VISIBLE);//显示无网络布局
				mPullToRefreshListView.setVisibility(View.GONE);//隐藏教练列表
				lyLoading.setVisibility(View.GONE);//隐藏加载动画
			}
		});
	}

	/**
	 * 当fragment显示时初始化教练页面数据（地点，排序，输入框内容）
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		// Acts only when the fragment becomes visible and a Location entry exists. It then rereads
		// the location and resets the sort, search box and header styling to the setup defaults
		// before fetching again.
		if (!hidden) {
			AppKv appKv = appKvDao.getAppKvByKey("Location", "");
			if (appKv != null) {
				//移除列表底部布局
				mPullToRefreshListView.removeFooterView();

				// Setting the box to empty also runs afterTextChanged, which hides the search and
				// cancel buttons before searchKey is read back as empty.
				pca = appKv.getAppVal();
				sortField = "CDT";
				sortBy = "desc";
				edtSearch.setText("");
				searchKey = edtSearch.getText().toString();
				getCoachList();

				String[] items = new String[] {"pca", "sortField", "sortBy", "key"};
				String[] values = new String[] {pca, sortField, sortBy, searchKey};
				mPullToRefreshListView.setItems(items);
				mPullToRefreshListView.setValues(values);
				mPullToRefreshListView.setCurrentPage(1);
				mPullToRefreshListView.removeFooterView();

				// After these two styling blocks, the release header is left highlighted with
				// xia_selected, matching the CDT desc state set above.
				txtReleaseOrder.setTextColor(getResources().getColorStateList(R.color.text_color_F5A105));
				imgReleaseOrder.setImageResource(R.drawable.shang_selected);
				txtPriceOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPriceOrder.setImageResource(R.drawable.shang_unselected);
				txtPopularityOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPopularityOrder.setImageResource(R.drawable.shang_unselected);

				txtReleaseOrder.setTextColor(getResources().getColorStateList(R.color.text_color_F5A105));
				imgReleaseOrder.setImageResource(R.drawable.xia_selected);
				txtPriceOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPriceOrder.setImageResource(R.drawable.shang_unselected);
				txtPopularityOrder.setTextColor(getResources().getColorStateList(R.color.text_color_666666));
				imgPopularityOrder.setImageResource(R.drawable.shang_unselected);
			}
		}
	}

	@Override
	public void onResume() {
		// Page start here and page end in onPause use the same "TypeFragment" name, so StatService
		// can pair each visible period.
		super.onResume();
		//百度统计SDK
		StatService.onPageStart(getActivity(), "TypeFragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		//百度统计SDK
		StatService.onPageEnd(getActivity(), "TypeFragment");
	}

}
