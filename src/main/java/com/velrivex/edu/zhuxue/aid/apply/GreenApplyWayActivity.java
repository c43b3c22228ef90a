/*
 * Runs the last step of a green-channel fund application: it requires a remark, collects up to
 * MyApp.MAX_IMG_UPLOAD images, uploads each image, then posts the form. onCreate binds the views
 * and builds dataList with an add-image placeholder kept at the end. It also loads a hint text
 * from a data-dictionary request. Picked or captured images come back through onActivityResult and
 * are inserted at the front of dataList. The Next button sends one multipart request per image,
 * and each callback posts to the handler, which counts successes and calls submit after the last
 * one. A successful submit returns result 16000 to the caller and closes the activity.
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

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.velrivex.edu.zhuxue.MainActivity;
import com.velrivex.edu.zhuxue.R;
import com.velrivex.edu.zhuxue.utility.TooltipUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;
import com.velrivex.edu.zhuxue.utility.http.OkHttpMethod;
import com.velrivex.edu.zhuxue.utility.http.OnUploadCallback;
import com.velrivex.edu.zhuxue.utility.http.MyStringRequest;
import com.velrivex.edu.zhuxue.utility.image.CameraPermission;
import com.velrivex.edu.zhuxue.utility.image.FileUtils;
import com.velrivex.edu.zhuxue.utility.image.OnImageUpload;
import com.velrivex.edu.zhuxue.utility.image.PopupWindows;
import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgAdapter;
import com.velrivex.edu.zhuxue.utility.image.imgadd.ImgRowData;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * cameraGet and writeGet, inherited hooks of CameraPermission, route to the camera and album
 * actions. PopupWindows reaches the same actions through the OnImageUpload methods.
 */
public class GreenApplyWayActivity extends CameraPermission implements OnImageUpload {
    private RequestQueue requestQueue;
    private ImageView ivBack;
    private EditText textRemark;
    private Bundle bdle;
    private Button btnPrevious;
    private Button btnNext;
    private Intent ittApply;
    private String actionUrl = "fund/fundApply.action";
    /**
     * Built once per instance from the index path at field initialisation, so it ends in
     * fund/fundApply.action.
     */
    private String myUrl = MyApp.getIndexPathUrl() + actionUrl;

    private GridView gimgView;
    /**
     * Holds the image rows first and the addImgBtn placeholder last while addImgFlag is true. The
     * image count is therefore size-1 with the button and size without it.
     */
    private LinkedList<ImgRowData> dataList;
    private ImgAdapter imgAdapter;
    private PopupWindows popupWindows;
    private Bitmap addImgBmp;
    private ImgRowData addImgBtn;
    private File imageFile;
    /**
     * Stops the upload loop in the Next handler. A failed upload sets it back to false so the next
     * tap sends every image again.
     */
    private boolean uploadFinish = false;
    /**
     * True while the add-image placeholder is in dataList. Every count check uses it to decide
     * whether the last entry is an image.
     */
    private boolean addImgFlag = true;
    private TextView text3;
    private TextView hintText;
    /**
     * Number of successful image uploads since the last failure. It is compared with the image
     * count to decide when to submit.
     */
    int uploadCount = 0;
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            System.out.println("msg.what: " + msg.what);
            switch (msg.what) {
                case MyApp.SUCCESS:
                    uploadCount++;
                    //全部图片处理完成后提交
                    if ((uploadCount == dataList.size() - 1 && true == addImgFlag) || (uploadCount == dataList.size() && !addImgFlag)) {
                        submit();
                    }
                    break;
                case MyApp.FALL:
                    //图片上传失败：提示，再点下一步时重新上传
                    Toast.makeText(GreenApplyWayActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                    // Both values are reset, so a later Next tap restarts the loop from index 0
                    // and recounts all uploads.
                    uploadFinish = false;
                    uploadCount = 0;
                    break;
                default:
                    break;
            }
        }
    };

    // 每张图片上传结束时通知handler：成功为1（计数），失败为0
    private OnUploadCallback uploadCallback = new OnUploadCallback() {
        @Override
        public void OnSuccessResponseProcess(okhttp3.Response response) {
            handler.sendEmptyMessage(MyApp.SUCCESS);
        }

        @Override
        public void OnFailureResponseProcess() {
            handler.sendEmptyMessage(MyApp.FALL);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.green_activity_apply4);
        // initView must run first, because initData sets the adapter on gimgView and the hint
        // request later writes to hintText.
        initView();
        initData();
        setProperty();
        addListener();
    }

    private void initData() {
        requestQueue = MyApp.getRequestQueue();
        bdle = new Bundle();
        ittApply = getIntent();
        dataList = new LinkedList<>();
        addImgBmp = BitmapFactory.decodeResource(this.getResources(), R.drawable.img_todo_pic);
        addImgBtn = new ImgRowData(addImgBmp);
        dataList.add(addImgBtn);//添加图片按钮
        imgAdapter = new ImgAdapter(this, dataList);
        gimgView.setAdapter(imgAdapter);
        MyStringRequest msr = new MyStringRequest(Request.Method.GET, MyApp.getIndexPathUrl() + "dataDict/getDataDict.action?coltype=UPLOAD_MSG_SPECIAL", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject obj;
                try {
                    // Uses the first element of the root array and shows its KEYTEXT. A malformed
                    // reply is only logged, and a network error leaves the hint unchanged.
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

    //添加监听
    private void addListener() {
        //后退
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent itt = new Intent(GreenApplyWayActivity.this, MainActivity.class);
                // The caller tells the exits apart by result code: 24000 for back, 24001 for
                // previous and 16000 for a completed submit.
                setResult(24000, itt);
                finish();
            }
        });
        gimgView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The last position is the add button only while addImgFlag is true. Any other tap
                // opens the preview dialog for that image. The popup is built on the first tap and
                // reshown on later taps.
                if (position == dataList.size() - 1 && addImgFlag) {
                    if (popupWindows == null) {
                        popupWindows = new PopupWindows(GreenApplyWayActivity.this, text3);
                        popupWindows.setmImageUpload(GreenApplyWayActivity.this);
                    } else popupWindows.show();
                } else {
                    showImgDialog(GreenApplyWayActivity.this, dataList, position, false);
                }
            }
        });
        //上一步
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(GreenApplyWayActivity.this, MainActivity.class);
                setResult(24001, it);
                finish();
            }
        });
        //下一步
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // isValidClick runs first, so checkInput and its prompt are skipped when it
                    // returns false.
                    if (TooltipUtil.isValidClick() && checkInput()) {
                        btnNext();
                        //检查上传图片是否完成
                        int i = 0;
                        // A size of 1 means only the placeholder is present, so no upload is
                        // started.
                        if (1 != dataList.size())
                            while (!uploadFinish) {
                                new OkHttpMethod(GreenApplyWayActivity.this).sendMultipart(Collections.singletonList(dataList.get(i).getImgfile()), MyApp.UPLOAD_FILE_SPECIAL, uploadCallback);
                                // i walks the image indices in order. Example: two images plus the
                                // button gives size 3, so index 0 is sent (i becomes 1), then
                                // index 1 is sent (i becomes 2, which equals size-1) and the loop
                                // ends. Without the button the loop ends when i reaches size.
                                if (++i == dataList.size() - 1 && true == addImgFlag) {
                                    uploadFinish = true;
                                }
                                if (i == dataList.size() && !addImgFlag) {
                                    uploadFinish = true;
                                }
                            }
                        // With no images nothing is counted in the handler, so submit is called
                        // here directly. When there are images, each finished upload is counted
                        // by the handler, which calls submit after the last one.
                        if (dataList.size() - 1 == 0) {
                            submit();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TooltipUtil.ordinaryShow(GreenApplyWayActivity.this, "数据异常，请重新处理");
                }
            }
        });
    }

    private void initView() {
        ivBack = findViewById(R.id.back);
        btnPrevious = findViewById(R.id.previous);
        btnNext = findViewById(R.id.next);
        textRemark = findViewById(R.id.Text_Remark);
        gimgView = findViewById(R.id.gimgView);
        text3 = findViewById(R.id.text3);
        hintText = findViewById(R.id.hinttext);
    }

    //拍照或从相册获取图片后返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result from request 15 with code 16000 is passed straight back to this activity's
        // caller. Request 15 matches no case in the switch below.
        if (requestCode == 15 && resultCode == 16000) {
            setResult(16000, data);
            finish();
        }
        switch (requestCode) {
            case 25: //拍照
                if (resultCode == RESULT_OK) {
                    // capturePath is set by the parent when the camera is launched. The photo is
                    // downsampled to the configured size and saved as a new file, and that file is
                    // what gets uploaded.
                    File file = new File(capturePath);
                    Bitmap bm = FileUtils.decodeSampledBitmapFromResource(file.getAbsolutePath(), MyApp.IMG_WIDTH, MyApp.IMG_HEIGHT);
                    imageFile = FileUtils.saveBitmap(bm, file.getName());
                    // addFirst keeps the placeholder at the end, and the newest image appears
                    // first in the grid.
                    dataList.addFirst(new ImgRowData(bm, imageFile));
                    //当图片添加到第6个时，移除添加图片
                    if (dataList.size() - 1 >= MyApp.MAX_IMG_UPLOAD) {
                        addImgFlag = false;
                        dataList.removeLast();
                    }
                    imgAdapter.notifyDataSetChanged();
                }
                break;
            case 26:
                if (resultCode == RESULT_OK) {
                    try {
                        //加Try防止异常退出
                        String picturePath = onOpenAlbum(data);
                        File file = new File(picturePath);
                        Bitmap bm = FileUtils.decodeSampledBitmapFromResource(picturePath, MyApp.IMG_WIDTH, MyApp.IMG_HEIGHT);
                        imageFile = FileUtils.saveBitmap(bm, file.getName());
                        dataList.addFirst(new ImgRowData(bm, imageFile));
                        //当图片添加到第6个时，移除添加图片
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

    //OnImageUpload接口方法——拍照
    @Override
    public void toTakePhoto() {
        doTakePhoto();
    }

    //OnImageUpload接口方法——选择照片
    @Override
    public void toOpenAlbum() {
        doOpenAlbum();
    }

    @Override
    protected void cameraGet() {
        toTakePhoto();
    }

    @Override
    protected void writeGet() {
        toOpenAlbum();
    }

    //删除指定位置的图片，必要时恢复添加图片按钮
    @Override
    public void removeListData(int position) {
        // Positions come from the preview dialog, which is opened only for image entries.
        dataList.remove(position);
        // Example: with a full list and no button, size equals the limit; removing one leaves
        // size-1 below the limit and a last entry that is an image, so the button is appended
        // again. When the button is already last, the identity check stops a second copy.
        if ((dataList.size() - 1 < MyApp.MAX_IMG_UPLOAD) && dataList.getLast() != addImgBtn) {
            addImgFlag = true;
            dataList.addLast(addImgBtn);
        }
        imgAdapter.notifyDataSetChanged();
    }

    private void btnNext() {
    }

    //提交服务器
    public void submit() {
        System.out.println("into submit");
        // The POST goes through the shared queue. Only a JSON reply whose success field is true
        // finishes the activity. A false flag, unparsable JSON or a network error only shows a
        // toast and leaves the form open for another try.
        MyStringRequest msr = new MyStringRequest(Request.Method.POST, myUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                System.out.println("into onResponse");
                System.out.println("into onResponse: " + response);
                JSONObject obj;
                try {
                    obj = new JSONObject(response);
                    if (!obj.getBoolean("success")) {
                        Toast.makeText(GreenApplyWayActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                        System.out.println("into 提交失败");
                    } else {
                        Toast.makeText(GreenApplyWayActivity.this, "申请成功", Toast.LENGTH_LONG).show();
                        System.out.println("into ittApply");
                        // The intent that started this activity is retargeted at MainActivity and
                        // returned as the result data.
                        ittApply.setClass(GreenApplyWayActivity.this, MainActivity.class);
                        setResult(16000, ittApply);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(GreenApplyWayActivity.this, "提交失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(GreenApplyWayActivity.this, "提交失败", Toast.LENGTH_LONG).show();
            }
        }) {
            //请求的参数
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Every fund field except REMARK is sent as an empty string. Only the remark and
                // the green flag carry values.
                Map<String, String> map = new HashMap<>();
                map.put("fund.PROJECT_TYPE", "");//帮扶类型
                map.put("fund.PROJECT_TYPE_NAME", "");//帮扶名称
                map.put("fund.ID_CARD", "");
                map.put("fund.AREA", "");
                map.put("fund.SCHOOL_NAME", "");
                map.put("fund.GRADE", "");
                map.put("fund.CLASS", "");
                map.put("fund.INCOME", "");
                map.put("fund.POPULATION", "");//人口数量
                map.put("fund.REMARK", textRemark.getText().toString());
                map.put("fund.APPLIER", "");
                map.put("green", "1");  //是否是绿色通道 1：是
                return map;
            }
        };
        requestQueue.add(msr);
    }

    //检查输入
    private boolean checkInput() {
        boolean flag = true;
        // Only an exactly empty remark is rejected, so a remark made only of spaces passes the
        // check.
        if ("".equals(textRemark.getText().toString())) {
            TooltipUtil.ordinaryShow(GreenApplyWayActivity.this, "请填写特殊情况");
            flag = false;
        }
        return flag;
    }
}
