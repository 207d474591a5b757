/*
 * Lets the user pick a city and returns its "pca" code and name to the caller through the intent
 * extras. A cityDao fills two linked lists, where a tap on a province reloads the city list in
 * place. A LocationClient reports the current city, which the user can tap to choose it, and a row
 * of popular-city labels offers a shortcut. Each pick puts the same two extras on the intent,
 * finishes the activity and slides it out with push_up_out. bindAdapter and bindWidgetEevent rely
 * on the objects that bindWidget creates.
 */
package com.garmetro.jsypj.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garmetro.jsypj.R;
import com.garmetro.jsypj.adapter.CityAdapter;
import com.garmetro.jsypj.base.BaseActivity;
import com.garmetro.jsypj.bean.CityInfo;
import com.garmetro.jsypj.dao.CityDao;

import java.util.List;

public class CityActivity extends BaseActivity {

    private LocationClient locationClient = null;
    /**
     * True once a location callback has been accepted or given up on, so that later callbacks from
     * the repeating scan are ignored until the location button resets it.
     */
    private boolean locStatus = false;
    /**
     * Counts the non-null callbacks received while locStatus is false.
     */
    private int count = 0;
    // 定位到的城市
    private String defaultCity = "";

    private ImageView btnClose;
    private TextView txtDefaultCity;
    private ImageView imgCityRefresh;
    private TextView btnCityLocation;
    private ListView provinceListView;
    private ListView cityListView;
    private Animation locationAnimation;
    // 省份、城市
    private CityAdapter provinceAdapter;
    private List<CityInfo> provinceInfoList;
    private CityAdapter cityAdapter;
    private List<CityInfo> cityInfoList;
    private CityDao cityDao;

    @Override
    public void bindWidget() {
        this.setContentView(R.layout.activity_choose_area);

        btnClose = (ImageView) this.findViewById(R.id.btnClose);
        // 当前城市
        txtDefaultCity = (TextView) this.findViewById(R.id.defaultCity);
        // 正在刷新
        imgCityRefresh = (ImageView) this.findViewById(R.id.cityRefresh);
        // 定位到所在的城市
        btnCityLocation = (TextView) this.findViewById(R.id.cityLocation);

        provinceListView = (ListView) this.findViewById(R.id.provinceListView);
        cityListView = (ListView) this.findViewById(R.id.cityListView);

        locationAnimation = AnimationUtils.loadAnimation(CityActivity.this,
                R.anim.city_refresh_animation);
        cityDao = new CityDao(getApplicationContext());
        locationClient = new LocationClient(getApplicationContext());
    }

    @Override
    public void bindAdapter() {
        // Layer 1 with an empty key gives the province rows. At least one row is needed, because
        // get(0) on the next lines throws on an empty list.
        provinceInfoList = cityDao.getByLayer("", 1);
        provinceAdapter = new CityAdapter(getApplicationContext(),
                provinceInfoList);
        provinceListView.setAdapter(provinceAdapter);
        provinceAdapter.setSelectItem(0);

        // Selects the first province and shows its layer-2 entries, so both lists are filled
        // before any tap.
        cityInfoList = cityDao.getByLayer(provinceInfoList.get(0).getSpell(), 2);
        cityAdapter = new CityAdapter(getApplicationContext(), cityInfoList);
        cityListView.setAdapter(cityAdapter);
    }

    @Override
    public void bindWidgetEevent() {
        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CityActivity.this.finish();
                CityActivity.this.overridePendingTransition(0, R.anim.push_up_out);
            }
        });

        provinceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        provinceAdapter.setSelectItem(position);
                        // Invalidated rather than changed so that every row redraws with the new
                        // selected position.
                        provinceAdapter.notifyDataSetInvalidated();
                        // The list is refilled in place rather than reassigned, since it is the
                        // same object handed to cityAdapter in bindAdapter, and the adapter would
                        // keep showing the old list otherwise.
                        cityInfoList.clear();
                        cityInfoList.addAll(cityDao.getByLayer(
                                provinceInfoList.get(position).getSpell(), 2));
                        cityAdapter.notifyDataSetChanged();
                    }
                });

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The position indexes cityInfoList directly, which holds because the adapter was
                // built on that same list.
                CityInfo cityInfo = cityInfoList.get(position);
                Intent intent = getIntent();
                intent.putExtra("pca", cityInfo.getPca());
                intent.putExtra("cityName", cityInfo.getName());
                // The result code is RESULT_CANCELED, so the caller has to read the "pca" and
                // "cityName" extras.
                CityActivity.this.setResult(RESULT_CANCELED, intent);
                CityActivity.this.finish();
                CityActivity.this.overridePendingTransition(0, R.anim.push_up_out);
            }
        });

        // 定位
        btnCityLocation.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The client keeps running after process starts it, so resetting these flags makes
                // the next callbacks count again rather than restarting the client.
                locStatus = false;
                count = 0;
                imgCityRefresh.startAnimation(locationAnimation);
            }
        });

        locationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null && !locStatus) {
                    // Counts 0 to 5 allow six callbacks without a city name. The seventh gives up
                    // and shows whatever defaultCity already held, which is empty if no city was
                    // ever found.
                    if (count > 5) {
                        locStatus = true;
                        txtDefaultCity.setText(defaultCity);
                        imgCityRefresh.clearAnimation();
                    } else {
                        if (location.getCity() == null
                                || "".equals(location.getCity())) {
                        } else {
                            locStatus = true;
                            defaultCity = location.getCity();
                            // Removes every "市" character, e.g. "杭州市" becomes "杭州", so the name
                            // can match the cityDao lookup used when it is tapped.
                            defaultCity = defaultCity.replace("市", "");
                            txtDefaultCity.setText(defaultCity);
                            imgCityRefresh.clearAnimation();
                        }
                    }
                    // Runs for every non-null callback while not settled, including the one that
                    // settles or gives up.
                    count++;
                }
            }
        });

        txtDefaultCity.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Does nothing if no city has been located yet or the name is not in the database.
                CityInfo cityInfo = cityDao.getByName(defaultCity);
                if (cityInfo != null) {
                    Intent intent = getIntent();
                    intent.putExtra("pca", cityInfo.getPca());
                    intent.putExtra("cityName", defaultCity);
                    CityActivity.this.setResult(RESULT_CANCELED, intent);
                    CityActivity.this.finish();
                    CityActivity.this.overridePendingTransition(0,
                            R.anim.push_up_out);
                }
            }
        });

    }

    @Override
    public void process() {
        imgCityRefresh.startAnimation(locationAnimation);

        LocationClientOption option = new LocationClientOption();
        option.setProdName("jsypj_APP");
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        // Asks for a fix about every 1000 ms, which paces the six-attempt limit in the listener to
        // roughly six seconds.
        option.setScanSpan(1000);
        option.setAddrType("all");
        // Address data is needed, otherwise getCity gives no name and every callback falls into
        // the empty-city branch.
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        locationClient.setLocOption(option);
        locationClient.start();
    }

    public void popularityOnClick(View v) {
        // The cast expects a TextView and throws ClassCastException for any other view. The label
        // text serves as the lookup name.
        TextView cityTextView = (TextView) v;
        String cityName = cityTextView.getText().toString();
        CityInfo cityInfo = cityDao.getByName(cityName);
        if (cityInfo != null) {
            Intent intent = getIntent();
            intent.putExtra("pca", cityInfo.getPca());
            intent.putExtra("cityName", cityName);
            CityActivity.this.setResult(RESULT_CANCELED, intent);
            CityActivity.this.finish();
            CityActivity.this.overridePendingTransition(0, R.anim.push_up_out);
        }

    }

    @Override
    public void onDestroy() {
        provinceAdapter = null;
        if (provinceInfoList != null) {
            provinceInfoList.clear();
            provinceInfoList = null;
        }
        cityAdapter = null;
        if (cityInfoList != null) {
            cityInfoList.clear();
            cityInfoList = null;
        }
        // Stops the periodic callbacks, which would otherwise keep touching views and fields after
        // the nulling above.
        locationClient.stop();
        locationAnimation = null;
        cityDao = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the same slide-out animation as the other exits, and
        // returning true consumes the event so the default back handling does not run as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CityActivity.this.finish();
            CityActivity.this.overridePendingTransition(0, R.anim.push_up_out);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
