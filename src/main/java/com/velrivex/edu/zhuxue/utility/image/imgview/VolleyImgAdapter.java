/*
 * Binds a list of VolleyImgRowData to grid cells that load a thumbnail by URL through Volley and
 * show a caption. The constructor builds one ImageLoader over the app-wide request queue with a
 * BitmapCache, and all cells share it. getView recycles cells through the VolleyImgRowObj kept in
 * each view's tag. Setting a new URL on a recycled NetworkImageView cancels that view's earlier
 * request, so a row that scrolled away does not paint its old image into the new position.
 */
package com.velrivex.edu.zhuxue.utility.image.imgview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.util.List;

import volly.BitmapCache;

/**
 * Description: Volley图片适配器
 */
public class VolleyImgAdapter extends BaseAdapter {
    private VolleyImgRowObj rowObj;
    private Context context;
    private int selectPic = -1;
    private List<VolleyImgRowData> dataList;
    private RequestQueue queue;
    private ImageLoader imageLoader;

    public VolleyImgAdapter(Context context, List<VolleyImgRowData> dataList) {
        this.context = context;
        this.dataList = dataList;
        queue = MyApp.getRequestQueue();
        // Built once per adapter, so every cell looks up and stores bitmaps in the same cache.
        imageLoader = new ImageLoader(queue, new BitmapCache());
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int i) {
        return dataList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    /**
     * Stores id in selectPic, then asks the grid to rebind its visible cells.
     */
    public void myNotifyDataSetChanged(int id) {
        selectPic = id;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            rowObj = new VolleyImgRowObj();

            // Inflated with a null root, so the grid supplies the cell's layout params.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.volley_gride_item, null);
            rowObj.setImage((NetworkImageView) view.findViewById(R.id.image));
            rowObj.setText((TextView) view.findViewById(R.id.text));

            view.setTag(rowObj);
        } else {
            rowObj = (VolleyImgRowObj) view.getTag();
        }
        rowObj.getText().setText(dataList.get(i).getTextStr());
        // This is the thumbnail URL built by VolleyImgRowData; rows made without an image path
        // return null here.
        String imgUrl = dataList.get(i).getImgThumbUrl();
        // A null or empty URL cancels the recycled row's load and shows its placeholder, if any.
        if (imgUrl != null && !imgUrl.equals("")) {
            // The same placeholder appears while the image loads and when it fails.
            rowObj.getImage().setDefaultImageResId(R.mipmap.photo);
            rowObj.getImage().setErrorImageResId(R.mipmap.photo);

            rowObj.getImage().setImageUrl(imgUrl, imageLoader);
        } else {
            rowObj.getImage().setImageUrl(null, imageLoader);
        }

        // Only ever sets centre-crop; when the flag is false the view keeps whatever scale type it
        // already had.
        if (dataList.get(i).isFlag()) {
            rowObj.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return view;
    }
}
