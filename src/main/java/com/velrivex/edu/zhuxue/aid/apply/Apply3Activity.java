/*
 * Third screen of a step-by-step application form: it collects family yearly income, household
 * size and a grid of supporting images, then hands them to Apply4Activity. The launching intent is
 * kept in ittApply and reused as the outgoing intent in both directions. It carries the shared
 * bundle "bdle", into which saveBundle writes this screen's two fields. Images live in dataList,
 * whose last entry is the add tile (addImgBtn) while fewer than MAX_IMG_UPLOAD images are held;
 * camera and album results insert at the front, and removals put the tile back. The image list is
 * stored on the logged-in user from MyApp when moving forward, and reread from there when
 * Apply4Activity returns result 14001.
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

public class Apply3Activity extends CameraPermission implements
        OnImageUpload {

    /**
     * Shared queue taken from MyApp; initData adds the hint-text request to it.
     */
    private RequestQueue requestQueue;

    /**
     * The intent this activity was started with. Its target class is rewritten to Apply4Activity
     * or Apply2Activity, and it is then either started or returned as the result.
     */
    private Intent ittApply;

    /**
     * Form bundle passed between steps under the key "bdle"; saveBundle writes yearIncome and
     * population into it before any navigation.
     */
    private Bundle bdle;

    private ImageView ivBack;
    private Button btnPrevious; //上一步
    private Button btnNext; //下一步

    private EditText edit1;    //家庭年收入
    private EditText edit2;    //家庭人数

    private TextView text3;
    private GridView gview;
    private TextView hintText;
    /**
     * Grid contents shared with imgAdapter by reference, so each change here is followed by
     * notifyDataSetChanged.
     */
    private LinkedList<ImgRowData> dataList;
    private Bitmap addImgBmp;
    /**
     * The add tile is recognized by identity (==) in the Next handler and in removeListData. It is
     * recreated after result 14001, so those checks compare against the field's current instance.
     */
    private ImgRowData addImgBtn;
    private ImgAdapter imgAdapter;
    private PopupWindows popupWindows;
    private File imageFile;
    private boolean uploadFinish = false;
    private UserLogin user;
    /**
     * Tells item clicks whether the last cell is the add tile; it is cleared when a full set is
     * reached and set again by removeListData.
     */
    private boolean addImgFlag = true;

    /**
     * Raised by handler for each message whose what is 1.
     */
    int uploadCount = 0;

    /**
     * Counts messages whose what is 1 and opens the next step once the count equals
     * dataList.size(). Both halves of the condition reduce to uploadCount == dataList.size(), so addImgFlag
     * never changes the outcome.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    uploadCount++;
                    if (uploadCount == dataList.size() && true == addImgFlag
                            || uploadCount == dataList.size() && !addImgFlag) {
                        startActivityForResult(ittApply, 14);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData, because initData reads ittApply and fills views that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply3);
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
        // The launching intent must carry a bundle under "bdle"; without one, the getString call
        // below throws a NullPointerException.
        bdle = ittApply.getBundleExtra("bdle");
        edit1.setText(bdle.getString("yearIncome"));
        edit2.setText(bdle.getString("population"));

        dataList = new LinkedList<>();
        user = MyApp.getUserLogin();

        LogUtil.v("upimg", "user.getIncomeLinList().size(): " + user.getIncomeLinList().size());
        // Images saved on an earlier pass through this step are restored, so moving back and forth
        // keeps the selection.
        if (user.getIncomeLinList().size() != 0) {
            dataList.clear();
            dataList.addAll(user.getIncomeLinList());
        }

        // A full set of 6 images gets no add tile, and adding stays off until one is removed.
        addImgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_todo_pic);
        addImgBtn = new ImgRowData(addImgBmp);
        if (dataList.size() != MyApp.MAX_IMG_UPLOAD) {
            dataList.add(addImgBtn);
        } else {
            addImgFlag = false;
        }

        imgAdapter = new ImgAdapter(this, dataList);
        gview.setAdapter(imgAdapter);

        // Fetches the upload hint for this step; the reply is read as {root:[{KEYTEXT:...}]} and
        // only the first entry's KEYTEXT is shown. Parse errors are printed and network errors
        // ignored, so in both cases the hint keeps the layout's text.
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, MyApp.getIndexPathUrl() + "dataDict/getDataDict.action?coltype=UPLOAD_MSG_FAMILY",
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

        // Moves forward only when checkInput passes and TooltipUtil.isValidClick() allows the
        // click. btnNext() runs first, so the intent already targets Apply4Activity with the saved
        // bundle when it is started with request code 14.
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (checkInput()) {
                    if (TooltipUtil.isValidClick()) {
                        btnNext();
                        // 末尾是添加按钮时先移除，再保存图片列表
                        if (dataList.getLast() == addImgBtn) {
                            // The user's stored list thus holds only real images; this grid gets a
                            // fresh tile again only when Apply4Activity comes back with 14001.
                            dataList.removeLast();
                            user.setIncomeLinList(dataList);
                            startActivityForResult(ittApply, 14);
                        } else {
                            user.setIncomeLinList(dataList);
                            startActivityForResult(ittApply, 14);
                        }
                    }

                }
            }
        });

        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The last cell acts as the add tile only while addImgFlag is set. With a full
                // set, the last cell is an image and, like every other cell, opens showImgDialog
                // at its position.
                if (position == dataList.size() - 1 && addImgFlag) {
                    // The popup is built once, anchored to text3, with this activity as its
                    // OnImageUpload callback; later taps reuse it through show().
                    if (popupWindows == null) {
                        popupWindows = new PopupWindows(Apply3Activity.this, text3);
                        popupWindows.setmImageUpload(Apply3Activity.this);
                    } else {
                        popupWindows.show();
                    }
                } else {
                    showImgDialog(Apply3Activity.this, dataList, position, false);
                }
            }
        });
    }

    private void initView() {
        // Captured here because initData reads the bundle from it.
        ittApply = getIntent();
        ivBack = (ImageView) findViewById(R.id.back);
        btnPrevious = (Button) findViewById(R.id.previous);
        btnNext = (Button) findViewById(R.id.next);

        edit1 = (EditText) findViewById(R.id.edit1);
        edit2 = (EditText) findViewById(R.id.edit2);

        text3 = (TextView) findViewById(R.id.text3);
        gview = (GridView) findViewById(R.id.fileupload);
        hintText = (TextView) findViewById(R.id.hinttext);//提示文本

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("Apply3Activity requestCode: " + requestCode + " resultCode: " + resultCode);
        // 16000 from a later step is passed up unchanged and this screen closes too, so every
        // screen that relays it closes in turn.
        if (requestCode == 14 && resultCode == 16000) {
            setResult(16000, data);
            finish();
        }
        // 14001 is the back result of Apply4Activity. The returned bundle replaces bdle, but edit1
        // and edit2 keep their current text. The grid is rebuilt from the user's stored list, with
        // a new add tile unless that list is full.
        if (requestCode == 14 && resultCode == 14001) {//接收子页面返回的信息
            bdle = data.getBundleExtra("bdle");
            dataList.clear();
            dataList.addAll(user.getIncomeLinList());
            if (dataList.size() != MyApp.MAX_IMG_UPLOAD) {
                addImgBmp = BitmapFactory.decodeResource(getResources(), R.drawable.img_todo_pic);
                addImgBtn = new ImgRowData(addImgBmp);
                dataList.add(addImgBtn);
            }
            imgAdapter.notifyDataSetChanged();
        }

        // Codes 25 and 26 are the camera and album results; request code 14 matches neither case
        // and passes through this switch untouched.
        switch (requestCode) {
            //调用相机后返回
            case 25:
                if (resultCode == RESULT_OK) {
                    // capturePath is inherited from CameraPermission and names the file the camera
                    // wrote.
                    File temp = new File(capturePath);
                    String picturePath = temp.getAbsolutePath();
                    // 压缩图片
                    Bitmap bm = FileUtils.decodeSampledBitmapFromResource(picturePath, MyApp.IMG_WIDTH, MyApp.IMG_HEIGHT);
                    imageFile = FileUtils.saveBitmap(bm, temp.getName());
                    // New images go to the front, so the add tile stays last.
                    dataList.addFirst(new ImgRowData(bm, imageFile));
                    // While the tile is present, size() - 1 counts the images. With a limit of 3
                    // and two images plus the tile, a new photo makes 4 entries; 4 - 1 >= 3, so
                    // the last entry (the tile) is dropped, leaving 3 images and turning adding
                    // off.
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
                        // The path comes from the inherited onOpenAlbum. Any exception while
                        // resolving, decoding or saving ends in the unsupported-format toast, and
                        // the list is left unchanged.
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

    @Override
    public void toTakePhoto() {
        doTakePhoto();
    }

    @Override
    public void toOpenAlbum() {
        doOpenAlbum();
    }

    /**
     * cameraGet and writeGet lead to the same inherited helpers that the popup reaches through
     * toTakePhoto and toOpenAlbum.
     */
    @Override
    protected void cameraGet() {
        toTakePhoto();
    }

    @Override
    protected void writeGet() {
        toOpenAlbum();
    }

    @Override
    public void onBackPressed() {
        // Hardware back takes the same path as the back arrow and the previous button, so the
        // fields are saved first.
        toBack();
    }

    /**
     * @说明: 移除一条数据
     */
    @Override
    public void removeListData(int position) {
        // After removing the cell at position, the tile is appended and adding re-enabled if the
        // list is below the limit and its last entry is an image. With a limit of 3 and three
        // images, removing one leaves 2 entries; 2 - 1 < 3 and the last is an image, so the tile
        // returns. When the tile was already last, only the removal happens.
        dataList.remove(position);
        if (dataList.size() - 1 < MyApp.MAX_IMG_UPLOAD && dataList.getLast() != addImgBtn) {
            addImgFlag = true;
            dataList.addLast(addImgBtn);
        }
        imgAdapter.notifyDataSetChanged();
    }

    /**
     * @说明: 进入下一步
     */
    private void btnNext() {
        // Only retargets ittApply and saves the bundle; the Next handler stores the images and
        // starts the activity.
        ittApply.setClass(Apply3Activity.this, Apply4Activity.class);
        saveBundle();
    }

    /**
     * @方法: checkInput
     * @返回: boolean
     * @说明: 校验输入
     */
    private boolean checkInput() {
        boolean flag = false;
        // Empty fields get a prompt. A non-numeric value still makes this return false, but shows
        // no prompt of its own here.
        if ("".equals(edit1.getText().toString())) {
            TooltipUtil.ordinaryShow(Apply3Activity.this, "请输入家庭年收入");
        } else if (!TooltipUtil.isNumberValidation(edit1.getText().toString())) {

        } else if ("".equals(edit2.getText().toString())) {
            TooltipUtil.ordinaryShow(Apply3Activity.this, "请输入家庭人数");
        } else if (!TooltipUtil.isNumberValidation(edit2.getText().toString())) {

        } else {
            flag = true;
        }
        return flag;
    }

    private void saveBundle() {
        // Written into the bundle read in initData, then put back on the intent, so both the
        // forward intent and the back result carry it.
        bdle.putString("yearIncome", edit1.getText().toString());
        bdle.putString("population", edit2.getText().toString());
        ittApply.putExtra("bdle", bdle);
    }

    /**
     * @方法: toBack
     * @参数:
     * @返回: void
     * @说明: 返回上级
     */
    private void toBack() {
        // The fields are saved even when leaving backwards, and result 13001 hands the bundle back
        // to the caller.
        if (TooltipUtil.isValidClick()) {
            ittApply.setClass(Apply3Activity.this, Apply2Activity.class);
            saveBundle();
            setResult(13001, ittApply);
            finish();
        }
    }

}
