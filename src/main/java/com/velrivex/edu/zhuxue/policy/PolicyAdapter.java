/*
 * Binds a list of PolicyRowData to rows of the policy_item layout, showing each entry's title,
 * date and a network image. The constructor keeps the list it is given by reference. A caller that
 * appends to that list and calls notifyDataSetChanged therefore sees the new rows without building
 * another adapter. Images are fetched through the app-wide Volley queue by an ImageLoader backed
 * by a BitmapCache.
 */
package com.velrivex.edu.zhuxue.policy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.util.List;

import volly.BitmapCache;

public class PolicyAdapter extends BaseAdapter {
    private List<PolicyRowData> listData = null;
    private Context context;
    private RequestQueue queue;
    private ImageLoader imageLoader;
    private PolicyRowObj pro = null;
    /**
     * Leaves listData null and imageLoader unset, so getCount reports zero rows and no row is ever
     * drawn.
     */
    public PolicyAdapter() {

    }
    public PolicyAdapter(List<PolicyRowData> listData) {
        super();
        this.listData = listData;
        queue = MyApp.getRequestQueue();
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows instead of failing.
        return listData == null || listData.size() == 0 ? 0 : listData.size();
    }

    @Override
    public PolicyRowData getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        if (convertView == null) {
            pro = new PolicyRowObj();
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.policy_item,
                    null);
            pro.setMainImg((NetworkImageView) view.findViewById(R.id.pic));
            pro.setDatetime((TextView) view.findViewById(R.id.datetime));
            pro.setTittle((TextView) view.findViewById(R.id.tittle));
            // Storing the holder in the view's tag lets a recycled view skip the findViewById
            // lookups on later calls.
            view.setTag(pro);
        } else {
            pro = (PolicyRowObj) convertView.getTag();
            view = convertView;
        }
        pro.getTittle().setText(listData.get(position).getTittle());
        pro.getDatetime().setText(listData.get(position).getDatetime());
        String imgurl = listData.get(position).getImgUrl();
        // Only a non-empty URL starts a download; the photo placeholder is shown while it loads
        // and again if it fails.
        if(imgurl!=null && !imgurl.equals("")){
            pro.getMainImg().setDefaultImageResId(R.mipmap.photo);
            pro.getMainImg().setErrorImageResId(R.mipmap.photo);
            pro.getMainImg().setImageUrl(imgurl, imageLoader);
        }

        return view;
    }

}
