/*
 * Fourth screen of the application form: it collects a free-text special remark and a grid of
 * supporting images, then moves on to Apply5Activity. As in the previous step, the launching
 * intent (ittApply) is reused as the outgoing intent and as the back result, carrying the bundle
 * "bdle" to which saveBundle adds "remark". dataList holds the chosen images, with the add tile
 * last until MAX_IMG_UPLOAD images are held. The images are kept on the logged-in user's special
 * list when moving forward, and reloaded from it when Apply5Activity returns 15001. Going back
 * returns result 14001, which Apply3Activity handles by restoring its own grid and bundle.
 */
package com.velrivex.edu.zhuxue.aid.apply;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.UserLogin;
import com.velrivex.edu.zhuxue.utility.LogUtil;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;
import com.velrivex.edu.zhuxue.utility.image.CameraPermission;
import com.velrivex.edu.zhuxue.utility.image.FileUtils;
import com.velrivex.edu.zhuxue.utility.image.OnImageUpload;
import com.velrivex.edu.zhuxue.utility.image.PopupWindows;
import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgAdapter;
import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgRowData;

import java.io.File;
import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class Apply4Activity extends CameraPermission implements
        OnImageUpload {

    private RequestQueue requestQueue;

    /**
     * Starts as the intent from Apply3Activity. It is retargeted to Apply5Activity for Next, or to
     * Apply3Activity before being returned as the back result.
     */
    private Intent ittApply;

    /**
     * Bundle received from Apply3Activity, already holding the earlier steps' keys; this screen
     * adds only "remark".
     */
    private Bundle bdle;

    private ImageView ivBack;
    private Button btnPrevious; //上一步
    private Button btnNext; //下一步

    private EditText textRemark;    //特殊说明
    private TextView text3;
    private GridView gimgView;
    private TextView hintText;
    /**
     * Grid contents shared by reference with imgAdapter; every change here is followed by
     * notifyDataSetChanged.
     */
    private LinkedList<ImgRowData> dataList;
    private Bitmap addImgBmp;
    /**
     * Compared by identity (==) in the Next handler and in removeListData; result 15001 may
     * replace it with a new instance.
     */
    private ImgRowData addImgBtn;
    private ImgAdapter imgAdapter;
    private PopupWindows popupWindows;
    private File imageFile;
    private boolean uploadFinish = false;
    private UserLogin user;
    /**
     * True while the last grid cell is the add tile rather than an image.
     */
    private boolean addImgFlag = true;

    /**
     * Raised by handler for each message whose what is 1.
     */
    int uploadCount = 0;

    /**
     * Counts messages whose what is 1 and opens the next step once the count equals
     * dataList.size(). The condition reduces to uploadCount == dataList.size() whatever addImgFlag holds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    uploadCount++;
                    LogUtil.v("upimg", "j: " + uploadCount);
                    LogUtil.v("upimg", "dataList.size()1: " + dataList.size());

                    if (uploadCount == dataList.size() && true == addImgFlag
                            || uploadCount == dataList.size() && !addImgFlag) {
                        startActivityForResult(ittApply, 15);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView has to come first: initData reads ittApply and writes into the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply4);
        initView();
        initData();
        setProperty();
        addListener();
    }

    /**
     * @方法: initData
     * @参数:
     * @返回: void
     * @说明: 获取数据
     */
    private void initData() {
        requestQueue = MyApp.getRequestQueue();
        // A launching intent without a "bdle" bundle makes the next line throw a
        // NullPointerException.
        bdle = ittApply.getBundleExtra("bdle");
        // A missing "remark" gives null, which setText shows as an empty box.
        textRemark.setText(bdle.getString("remark"));

        dataList = new LinkedList<>();
        user = MyApp.getUserLogin();

        if (user.getSpecialLinList().size() != 0) {
            // A copy, as in Apply3Activity: setSpecialLinList clears the user's list before adding.
            dataList.addAll(user.getSpecialLinList());
        }

        // A full set of 6 images gets no add tile, and adding stays off until one is removed.
        addImgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_todo_pic);
        addImgBtn = new ImgRowData(addImgBmp);
        // With exactly the limit restored, addImgFlag is cleared, so a tap on the last cell opens
        // that image instead of the picker.
        if (dataList.size() != MyApp.MAX_IMG_UPLOAD) {
            dataList.add(addImgBtn);
        } else {
            addImgFlag = false;
        }

        imgAdapter = new ImgAdapter(this, dataList);
        gimgView.setAdapter(imgAdapter);

        // Same hint request as in the previous step, but for the special-remark upload; parse
        // errors are printed and network errors leave the layout text in place.
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, MyApp.getIndexPathUrl() + "dataDict/getDataDict.action?coltype=UPLOAD_MSG_SPECIAL",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(response).getJSONArray("root").getJSONObject(0);
                            hintText.setText(obj.getString("KEYTEXT"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        requestQueue.add(msr);
    }

    private void setProperty() {
    }

    private void addListener() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });

        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                //上一步
                toBack();
            }
        });

        // No field check here, so the remark may be empty. Any exception while saving or starting
        // the next step is printed, recorded through LogUtil and shown as a generic data error, so
        // the screen stays open.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    if (TooltipUtil.isValidClick()) {
                        btnNext();

                        // 末尾是添加按钮时先移除，再保存图片列表
                        if (dataList.getLast() == addImgBtn) {
                            // Dropping the tile keeps it out of the user's special list; the grid
                            // regains a tile only when Apply5Activity returns 15001.
                            dataList.removeLast();
                            user.setSpecialLinList(dataList);
                            startActivityForResult(ittApply, 15);
                        } else {
                            user.setSpecialLinList(dataList);
                            startActivityForResult(ittApply, 15);
                        }
                        LogUtil.v("upimg", "dataList.size(): " + dataList.size());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.recordException(e);
                    TooltipUtil.ordinaryShow(Apply4Activity.this, "数据异常，请重新处理");
                }
            }
        });

        gimgView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The last position opens the picker only while addImgFlag marks it as the tile;
                // otherwise the tapped image opens in showImgDialog.
                if (position == dataList.size() - 1 && addImgFlag) {
                    // Built once with text3 as anchor and this activity as the OnImageUpload
                    // callback; later taps call show() on the same popup.
                    if (popupWindows == null) {
                        popupWindows = new PopupWindows(Apply4Activity.this, text3);
                        popupWindows.setmImageUpload(Apply4Activity.this);
                    } else {
                        popupWindows.show();
                    }
                } else {
                    showImgDialog(Apply4Activity.this, dataList, position, false);
                }
            }
        });
    }

    /**
     * @说明: 进入下一步
     */
    private void btnNext() {
        // Retargets the reused intent and saves the remark; the click handler then stores the
        // images and starts it with request code 15.
        ittApply.setClass(Apply4Activity.this, Apply5Activity.class);
        saveBundle();
    }


    /**
     * @方法: initView
     * @参数:
     * @返回: void
     * @说明: 初始化页面
     */
    private void initView() {
        // Must be set before initData, which pulls the bundle out of it.
        ittApply = getIntent();
        ivBack = (ImageView) findViewById(R.id.back);
        btnPrevious = (Button) findViewById(R.id.previous);
        btnNext = (Button) findViewById(R.id.next);

        textRemark = (EditText) findViewById(R.id.Text_Remark);

        hintText = (TextView) findViewById(R.id.hinttext);

        gimgView = (GridView) findViewById(R.id.gimgView);
        text3 = (TextView) findViewById(R.id.text3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 16000 from the next step is relayed upward unchanged, and this screen closes as well.
        if (requestCode == 15 && resultCode == 16000) {
            //结束本页面
            setResult(16000, data);
            finish();
        } else if (requestCode == 15 && resultCode == 15001) {//接收子页面返回的信息
            dataList.clear();
            dataList.addAll(user.getSpecialLinList());
            if (dataList.size() != MyApp.MAX_IMG_UPLOAD) {
                addImgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_todo_pic);
                addImgBtn = new ImgRowData(addImgBmp);
                dataList.add(addImgBtn);
            }
            imgAdapter.notifyDataSetChanged();
        } else {
            // Reached only for results the branches above did not take; 25 is the camera, 26 the
            // album.
            switch (requestCode) {
                //调用相机后返回
                case 25:
                    if (resultCode == RESULT_OK) {
                        File temp = new File(capturePath);
                        String picturePath = temp.getAbsolutePath();
                        // 压缩图片
                        Bitmap bm = FileUtils.decodeSampledBitmapFromResource(picturePath, MyApp.IMG_WIDTH, MyApp.IMG_HEIGHT);
                        imageFile = FileUtils.saveBitmap(bm, temp.getName());
                        // Inserted at the front so the add tile stays last.
                        dataList.addFirst(new ImgRowData(bm, imageFile));
                        // While the tile is present, size() - 1 counts the images. With a limit of
                        // 3 and two images plus the tile, adding one gives 4 entries; 4 - 1 >= 3,
                        // so the tile is removed and adding is turned off.
                        if (dataList.size() - 1 >= MyApp.MAX_IMG_UPLOAD) {
                            addImgFlag = false;
                            dataList.removeLast();
                        }
                        imgAdapter.notifyDataSetChanged();
                    }
                    break;

                //调用相册后返回
                case 26:
                    if (resultCode == RESULT_OK) {
                        try {
                            // Any failure while resolving, decoding or saving the album file shows
                            // the unsupported-format toast and leaves the grid as it was.
                            String picturePath = onOpenAlbum(data);

                            File temp = new File(picturePath);

                            // 压缩图片
                            Bitmap bm = FileUtils.decodeSampledBitmapFromResource(picturePath, MyApp.IMG_WIDTH, MyApp.IMG_HEIGHT);
                            imageFile = FileUtils.saveBitmap(bm, temp.getName());

                            dataList.addFirst(new ImgRowData(bm, imageFile));
                            if (dataList.size() - 1 >= MyApp.MAX_IMG_UPLOAD) {
                                addImgFlag = false;
                                dataList.removeLast();
                            }
                            imgAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            Toast.makeText(this, "文件格式不支持!", Toast.LENGTH_LONG).show();
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public void toTakePhoto() {
        doTakePhoto();
    }

    @Override
    public void toOpenAlbum() {
        doOpenAlbum();
    }

    /**
     * cameraGet and writeGet use the same inherited helpers as the popup's toTakePhoto and
     * toOpenAlbum.
     */
    @Override
    protected void cameraGet() {
        toTakePhoto();
    }

    @Override
    protected void writeGet() {
        toOpenAlbum();
    }

    /**
     * @说明: 移除一条数据
     */
    @Override
    public void removeListData(int position) {
        // If the list has fallen below the limit and ends with an image, the tile is appended and
        // adding re-enabled. With a limit of 3 and three images, removing one leaves 2 entries; 2
        // - 1 < 3, so the tile comes back.
        dataList.remove(position);
        if (dataList.size() - 1 < MyApp.MAX_IMG_UPLOAD && dataList.getLast() != addImgBtn) {
            addImgFlag = true;
            dataList.addLast(addImgBtn);
        }
        imgAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // Same path as the back arrow and the previous button, so the remark is saved before
        // leaving.
        toBack();
    }

    private void saveBundle() {
        // Adds the remark to the bundle that already holds Apply3Activity's yearIncome and
        // population, then puts the bundle back on the intent.
        bdle.putString("remark", textRemark.getText().toString());
        ittApply.putExtra("bdle", bdle);
    }


    /**
     * @方法: toBack
     * @参数:
     * @返回: void
     * @说明: 返回上级
     */
    private void toBack() {
        if (TooltipUtil.isValidClick()) {
            ittApply.setClass(Apply4Activity.this, Apply3Activity.class);
            saveBundle();
            // 14001 is the code Apply3Activity's onActivityResult expects; it takes this bundle
            // and rebuilds its image grid.
            setResult(14001, ittApply);
            finish();
        }
    }

}
