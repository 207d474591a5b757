/*
 * Looks up region rows in the app_pca table through DataBaseTool and maps them to CityInfo.
 * getByLayer lists rows filtered by URL prefix and level. getByName and getByPca fetch one row by
 * exact match, and return an empty CityInfo, not null, when nothing matches.
 */
package com.garmetro.jsypj.dao;

import android.content.Context;
import android.database.Cursor;

import com.garmetro.jsypj.bean.CityInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：地区信息查询
 */
public class CityDao {
    private DataBaseTool dataBaseTool;
    public  CityDao(Context context) {
        this.dataBaseTool = new DataBaseTool(context);
    }

    /*
     * 转义SQL字符串中的单引号
     */
    private static String escape(String value) {
        // Doubles single quotes so a name holding an apostrophe stays inside its string literal;
        // null becomes the text null.
        return String.valueOf(value).replace("'", "''");
    }


    /**
     * 根据地区前缀获取地区信息
     *
     * @param code    前缀id
     * @param layer 地区层级
     * @return
     */
    public List<CityInfo> getByLayer(String code, int layer) {
        // The always-true 1=1 lets every optional filter begin with and, whether or not the one
        // before it was added.
        String sql="select * from app_pca where 1=1 ";
        if(code!=null && !"".equals(code)){
            // A prefix match: a code of "hainan" matches "hainan-haikou" but not
            // "qinghai-hainanzangzuzizhizhou".
            sql+=" and URL like '"+escape(code)+"%' ";
        }
        // A layer of 0 means no level filter, so getByLayer(null, 0) returns the whole table
        // sorted by PCA.
        if(layer!=0){
            sql+=" and Layer="+layer;
        }
        sql+=" order by PCA ";
        return  (List<CityInfo>)dataBaseTool.querySql(sql, new DataBaseTool.QueryBackData() {
            @Override
            public Object getData(Cursor cursor) {

                List<CityInfo> cityInfoList = new ArrayList();
                // An empty result falls through to the empty list, so null comes back only when
                // querySql caught an error.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        CityInfo cityInfo = new CityInfo();
                        // These positions index the select * result, so they depend on the table's
                        // column order: 1 is PCA, 2 the name, 4 the spelling and 6 the level.
                        String name = cursor.getString(2);
                        String spell = cursor.getString(4);
                        int layer = cursor.getInt(6);
                        String pca = cursor.getString(1);
                        cityInfo.setName(name);
                        cityInfo.setSpell(spell);
                        cityInfo.setLayer(layer);
                        cityInfo.setPca(pca);
                        cityInfoList.add((cityInfo));
                        cursor.moveToNext();
                    }
                    return cityInfoList;

                }

                return cityInfoList;
            }
        });
    }



    /**
     * 根据地区名称获取地区信息
     *
     * @param name
     * @return
     */
    public CityInfo getByName(String name) {
        String sql=" select PY,Layer,PCA from app_pca where DiquName ='"+escape(name)+"'";
        return (CityInfo) dataBaseTool.querySql(sql, new DataBaseTool.QueryBackData() {
            @Override
            public Object getData(Cursor cursor) {
                CityInfo cityInfo = new CityInfo();
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // The name comes from the argument, not the row; with several rows of the same
                    // name only the first is used.
                    cityInfo.setName(name);
                    cityInfo.setSpell(cursor.getString(0));
                    cityInfo.setLayer(cursor.getInt(1));
                    cityInfo.setPca(cursor.getString(2));
                }
                return  cityInfo;
            }
        });
    }
    public CityInfo getByPca(final String pca) {
            String sql=" select PY,Layer,DiquName,URL from app_pca where PCA ='"+escape(pca)+"'";
           return  (CityInfo)dataBaseTool.querySql(sql, new DataBaseTool.QueryBackData() {
                @Override
                public Object getData(Cursor cursor) {
                    CityInfo cityInfo = new CityInfo();
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        cityInfo.setSpell(cursor.getString(0));
                        cityInfo.setLayer(cursor.getInt(1));
                        // Unlike getByName this also fills the URL; the code comes from the
                        // argument and the rest from the first matching row.
                        cityInfo.setPca(pca);
                        cityInfo.setName(cursor.getString(2));
                        cityInfo.setUrl(cursor.getString(3));
                    }
                    return  cityInfo;
                }
            });
        }
}
