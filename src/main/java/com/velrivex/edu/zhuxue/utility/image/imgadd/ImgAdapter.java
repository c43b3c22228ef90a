/*
 * Binds a list of ImgRowData to grid cells that each show a bitmap and a caption. getView reuses
 * recycled cells through the ImgRowObj kept in each view's tag, so inflation and findViewById run
 * once per cell view. The adapter keeps the caller's list reference rather than a copy, so changes
 * to that list appear after a notify call.
 */
package com.velrivex.edu.zhuxue.utility.image.imgadd;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velrivex.edu.zhuxue.R;

import java.util.List;

/**
 * Description: ImgAdapter
 */
public class ImgAdapter extends BaseAdapter {
    /**
     * Holder for the cell bound by the most recent getView call; it only means something during
     * that call.
     */
    private ImgRowObj rowObj;
    private Context context;
    private int selectPic = -1;
    private List<ImgRowData> dataList;

    public ImgAdapter(Context context, List<ImgRowData> dataList) {
        this.context = context;
        this.dataList = dataList;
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
            rowObj = new ImgRowObj();

            // Inflated with a null root, so the layout's root layout params are dropped and the
            // grid supplies its own.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.gride_item, null);
            rowObj.setImage((ImageView) view.findViewById(R.id.image));
            rowObj.setText((TextView) view.findViewById(R.id.text));
            view.setTag(rowObj);
        } else {
            rowObj = (ImgRowObj) view.getTag();
        }
        // A row built from a resource id has a null bitmap, which clears the image in a recycled
        // cell.
        rowObj.getImage().setImageBitmap(dataList.get(i).getHeadImage());
        rowObj.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        rowObj.getText().setText(dataList.get(i).getTextStr());

        if (dataList.get(i).isFlag()) {
            rowObj.getImage().setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return view;
    }
}
