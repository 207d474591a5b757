/*
 * Feeds a list view with city names, one row per CityInfo in the list given at construction, and
 * highlights at most one row. getView inflates a row layout once, caches its name TextView in a
 * holder stored as the view tag, and reuses that holder when the list recycles rows. The selected
 * row is an index held in selectItem, which the caller sets and then must refresh the list itself.
 */
package com.garmetro.jsypj.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garmetro.jsypj.R;
import com.garmetro.jsypj.bean.CityInfo;

import java.util.List;

public class CityAdapter extends BaseAdapter {

    private Context context;
    private List<CityInfo> cityInfoList;
    /**
     * The value -1 matches no position, so no row starts highlighted.
     */
    private int selectItem = -1;

    public CityAdapter(Context context, List<CityInfo> cityInfoList) {
        this.context = context;
        this.cityInfoList = cityInfoList;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is never asked for a row it would have to read
        // from a null list.
        return cityInfoList != null ? cityInfoList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return cityInfoList != null ? cityInfoList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only stores the index; backgrounds change on the next getView pass, so call
     * notifyDataSetChanged afterward.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        CityHolder cityHolder;
        if (convertView == null) {
            cityHolder = new CityHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.city_item_list, null);
            cityHolder.cityNameView = (TextView) convertView.findViewById(R.id.cityName);
            convertView.setTag(cityHolder);
        } else {
            cityHolder = (CityHolder) convertView.getTag();
        }

        CityInfo cityInfo = cityInfoList.get(position);

        String cityName = cityInfo.getName();

        cityHolder.cityNameView.setText(cityName);

        // Both branches set a color because a recycled row may still carry the white highlight
        // from another position.
        if (position == selectItem) {
            convertView.setBackgroundColor(Color.WHITE);
        } else {
            convertView.setBackgroundColor(Color.TRANSPARENT);
        }


        return convertView;
    }

    private class CityHolder {
        TextView cityNameView;
    }
}
