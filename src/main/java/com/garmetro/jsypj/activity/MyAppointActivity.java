/*
 * Lists the coaches the current user has appointed and lets the user review each one. process
 * reads the user's "Appoint" key-value entry and sends its value as the "codes" parameter to the
 * coach list service. A parsed reply fills the list shared with AppointAdapter; an empty entry, a
 * failed request or an unreadable reply shows the no-appointment layout instead. bindWidget must
 * run before the other bind methods and process, because they use the views and DAO it sets.
 * Tapping a row or its review button opens DpActivity for that coach, unless the user's "DpFlg"
 * value already lists the coach's code.
 */
package com.garmetro.jsypj.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.base.NetworkWeb;
import com.garmetro.jsypj.base.global.UserInfoDefault;
import com.garmetro.jsypj.base.http.AbHttpListener;
import com.garmetro.jsypj.base.http.AbRequestParams;
import com.garmetro.jsypj.base.util.AbImageLoader;
import com.garmetro.jsypj.base.util.AbImageLoader.OnImageListener;
import com.garmetro.jsypj.base.util.AbJsonUtil;
import com.garmetro.jsypj.base.util.ImageUtil;
import com.garmetro.jsypj.base.widget.CustomToast;
import com.garmetro.jsypj.bean.CoachInfoResult;
import com.garmetro.jsypj.bean.CoachInfoResult.CoachInfo;
import com.garmetro.jsypj.dao.AppKvDao;
import com.garmetro.jsypj.entity.AppKv;

import java.util.ArrayList;
import java.util.List;

public class MyAppointActivity extends BaseActivity{
	
	private ImageView btnBackView;
	private ListView appointListView;
	private LinearLayout lyNoAppoint;
	private AppointAdapter mAdapter;
	/**
	 * The same list instance is handed to the adapter, so clearing and refilling it here, followed
	 * by notifyDataSetChanged, updates the rows. onDestroy sets it to null, and onSuccess reads
	 * that null as "screen closed".
	 */
	private List<CoachInfo> mCoachInfoList;
	private AppKvDao appKvDao;

	@Override
	public void bindWidget() {
		this.setContentView(R.layout.activity_my_appoint);
		
		btnBackView = (ImageView) this.findViewById(R.id.btnBack);
		appointListView = (ListView) this.findViewById(R.id.appointListView);
		lyNoAppoint = (LinearLayout) this.findViewById(R.id.noAppoint);
		
		appKvDao = new AppKvDao(this);
	}
	
	@Override
	public void bindAdapter() {
		mCoachInfoList = new ArrayList<CoachInfo>();
		mAdapter = new AppointAdapter(this,mCoachInfoList);
		appointListView.setAdapter(mAdapter);
	}
	
	@Override
	public void bindWidgetEevent() {
		btnBackView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			}
		});
		
		// Adapter positions are offset by one because of the top spacer row. With three coaches,
		// positions 1 to 3 map to indexes 0 to 2, and positions 0 and 4 are ignored.
		appointListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// the header and footer rows carry no coach
				if (position < 1 || position > mCoachInfoList.size()) {
					return;
				}
				final CoachInfo coachInfo = mCoachInfoList.get(position - 1);
				// A coach counts as reviewed when the user's "DpFlg" value ("A1,B2,") holds the
				// coach's code as a whole item.
				AppKv dpAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName()+"DpFlg", "");
				// The leading comma lets the first code match as well. For example, ",A1,B2,"
				// contains ",B2,", but a code of "2" becomes ",2," and does not match inside "B2".
				// Because the search needs a comma after the code, the last code matches only if
				// the stored value ends with a comma.
				if(dpAppKv != null && ("," + dpAppKv.getAppVal()).contains("," + coachInfo.getCode() + ",")){
					CustomToast.getInstance(MyAppointActivity.this).showToast("您已经点评过了！");
				} else {
					Intent intent = new Intent(MyAppointActivity.this,DpActivity.class);
					intent.putExtra("coachInfo", coachInfo);
					startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}
			}
		});
	}

	@Override
	public void process() {
		// The key is the user name followed by "Appoint". Its value is sent unchanged as the codes
		// parameter.
		AppKv appointAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName()+"Appoint", "");
		if(appointAppKv != null){
			String strCodes = appointAppKv.getAppVal();
			
			// A null or empty value skips the request entirely and shows the empty layout.
			if(strCodes != null && !"".equals(strCodes)){
				AbRequestParams params = new AbRequestParams();
				String[] items = {"codes"};
				String[] values = {strCodes};
				params.setParams(items, values);
				
				NetworkWeb networkWeb = NetworkWeb.newInstance(getApplicationContext(), "http://api.drivingapp.example/v1/peijia/list.php");
				networkWeb.get(params,new AbHttpListener(){
					@Override
					public void onSuccess(String content) {
						CoachInfoResult coachInfoResult = AbJsonUtil.fromJson(content,CoachInfoResult.class);
						// 页面已关闭（onDestroy 置空了列表）时不再显示；回复无法解析时按失败显示
						if (mCoachInfoList == null) {
							return;
						}
						if (coachInfoResult == null || coachInfoResult.getData() == null) {
							onFailure(content);
							return;
						}
						// Clearing first makes a repeated process call replace the rows instead of
						// appending to them. The list object itself is kept, so the adapter still
						// sees the new rows.
						mCoachInfoList.clear();
						List<CoachInfo> mCoachInfoListTemp = coachInfoResult.getData();
						mCoachInfoList.addAll(mCoachInfoListTemp);
						mAdapter.notifyDataSetChanged();
						
						lyNoAppoint.setVisibility(View.GONE);
						appointListView.setVisibility(View.VISIBLE);
						
					}
					@Override
					public void onFailure(String content) {
						// Also reached from onSuccess when the reply cannot be parsed or has no
						// data.
						lyNoAppoint.setVisibility(View.VISIBLE);
						appointListView.setVisibility(View.GONE);
					}
				});
			}else{
				lyNoAppoint.setVisibility(View.VISIBLE);
				appointListView.setVisibility(View.GONE);
			}
		}else{
			lyNoAppoint.setVisibility(View.VISIBLE);
			appointListView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		mAdapter = null;
		appKvDao = null;
		if(mCoachInfoList != null){
			mCoachInfoList.clear();
			mCoachInfoList = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key behaves like the back button: it finishes with the right-slide transition
		// and returns true to consume the key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Rows are a top spacer at position 0, the coaches, then a bottom spacer at size+1. For
	 * example, two coaches give a count of 4, and position 3 is the bottom spacer.
	 */
	private class AppointAdapter extends BaseAdapter{
		// 定义Context
		private Context context;
		private List<CoachInfo> mCoachInfoList;
		private AbImageLoader mAbImageLoader = null;
		
		public AppointAdapter(Context context,List<CoachInfo> coachInfoList) {
			this.context = context;
			this.mCoachInfoList = coachInfoList;
			mAbImageLoader = AbImageLoader.getInstance(context);
		}

		@Override
		public int getCount() {
			// With no list, the count is still 2, covering just the two spacer rows.
			return mCoachInfoList != null?mCoachInfoList.size()+2:2;
		}

		@Override
		public Object getItem(int position) {
			return mCoachInfoList != null?mCoachInfoList.get(position - 1):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == 0){
				// The top spacer has a height of 0 dp. The spacers are built fresh on each call
				// and never tagged, so the tag check below never mistakes them for coach rows.
				View view = new View(getApplicationContext());
				view.setBackgroundColor(getResources().getColor(R.color.top_bj));
				view.setMinimumHeight((int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,0));
				return view;
			}else if(position == mCoachInfoList.size()+1){
				View view = new View(getApplicationContext());
				view.setBackgroundColor(getResources().getColor(R.color.top_bj));
				// The bottom spacer is 59 dp high.
				view.setMinimumHeight((int)getRawSize(TypedValue.COMPLEX_UNIT_DIP,59));
				return view;
			}else {
				CollectionHolder holder;
				// A recycled convertView is reused only if it carries a holder tag. A spacer view
				// has no tag, so it is replaced by a newly inflated row.
				if ((convertView != null) && (convertView.getTag() != null)) {
					holder = (CollectionHolder) convertView.getTag();
				} else {
					convertView = LayoutInflater.from(context).inflate(R.layout.appoint_item_list,null);
					holder = new CollectionHolder(convertView);
					convertView.setTag(holder);
				}
				
				final CoachInfo coachInfo = mCoachInfoList.get(position - 1);
				if(coachInfo != null){
					String photoUrl = coachInfo.getPhoto();
					if(photoUrl != null && !"".equals(photoUrl)){
						// On a successful download, the bitmap gets corners of radius 10 and is
						// set as the icon's background. The loading, error and empty callbacks do
						// nothing.
						mAbImageLoader.download(holder.coachIcon,photoUrl,-1, -1,new OnImageListener() {
							
							@Override
							public void onSuccess(ImageView imageView, Bitmap bitmap) {
								imageView.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ImageUtil.toRoundCorner(bitmap, 10)));
							}
							
							@Override
							public void onLoading(ImageView imageView) {
								
							}
							
							@Override
							public void onError(ImageView imageView) {
								
							}

							@Override
							public void onEmpty(ImageView imageView) {
								
							}
						});
					}else{
						// Without a photo address, the default coach image gets the same radius-10
						// corners.
						holder.coachIcon.setBackgroundDrawable(new BitmapDrawable(context.getResources(), ImageUtil.toRoundCorner(BitmapFactory.decodeResource(context.getResources(), R.drawable.default_coach), 10)));
					}
					
					holder.coachTitle.setText(coachInfo.getTitle());
					// A null phone number shows as an empty string after the label.
					holder.telPhoneNum.setText("号码："+(coachInfo.getMobiletel() == null?"":coachInfo.getMobiletel()));
					holder.nameSex.setText(coachInfo.getNickname()+"（"+coachInfo.getSex()+"）");
					holder.price.setText(coachInfo.getPrice()+"元/小时");
					// The listener is set again on every bind, so a recycled row acts on the coach
					// it currently shows. It runs the same reviewed check as the row click.
					holder.btnDp.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AppKv dpAppKv = appKvDao.getAppKvByKey(UserInfoDefault.getUserName()+"DpFlg", "");
							if(dpAppKv != null && ("," + dpAppKv.getAppVal()).contains("," + coachInfo.getCode() + ",")){
								CustomToast.getInstance(MyAppointActivity.this).showToast("您已经点评过了！");
							} else {
								Intent intent = new Intent(MyAppointActivity.this,DpActivity.class);
								intent.putExtra("coachInfo", coachInfo);
								startActivity(intent);
								overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					});
				}
				return convertView;
			}
		}
		
		/**
		 * Converts a value in the given unit to pixels using the display metrics. For example, 59
		 * dp at a density of 2.0 gives 118 px.
		 */
		public float getRawSize(int unit, float value) {
			Resources res = context.getResources();
		    return TypedValue.applyDimension(unit, value, res.getDisplayMetrics());
		}
	}
	   
	/**
	 * Caches the child views of one inflated row. It is stored as that row's tag so recycled rows
	 * skip findViewById.
	 */
	private static class CollectionHolder {
		private ImageView coachIcon;
		private TextView coachTitle;
		private TextView telPhoneNum;
		private TextView nameSex;
		private TextView price;
		private Button btnDp;
		private CollectionHolder(View convertView){
			coachIcon = (ImageView) convertView.findViewById(R.id.coachIcon);
			coachTitle = (TextView) convertView.findViewById(R.id.coachTitle);
			telPhoneNum = (TextView) convertView.findViewById(R.id.telPhoneNum);
			nameSex = (TextView) convertView.findViewById(R.id.nameSex);
			price = (TextView) convertView.findViewById(R.id.price);
			btnDp = (Button) convertView.findViewById(R.id.btnDp);
		}
	}
}
