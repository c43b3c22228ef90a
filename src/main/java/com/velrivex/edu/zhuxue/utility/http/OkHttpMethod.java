/*
 * Uploads a list of local files to a URL as one multipart form POST over OkHttp and reports the
 * outcome through an OnUploadCallback. Use the Context constructor first, because sendMultipart
 * reads the external cache directory from the stored context. sendMultipart then replaces the
 * okClient builder with one that has timeouts and a 10 MiB disk cache, builds a client from it and
 * enqueues the call. The callback therefore runs on an OkHttp worker thread, not on the caller's
 * thread.
 */
package com.velrivex.edu.zhuxue.utility.http;

import android.content.Context;

import com.velrivex.edu.zhuxue.utility.SpUtil;
import com.velrivex.edu.zhuxue.utility.conf.MyApp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Description: OkHttp方法．
 */
public class OkHttpMethod {

    public Context     context;
    public OkHttpClient.Builder okClient;
    /**
     * Every uploaded part is tagged with the wildcard image type, whatever the file's real format.
     */
    private final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/*");
    /**
     * Leaves context and okClient null, so sendMultipart cannot be used on an instance built this
     * way.
     */
    public OkHttpMethod() {
    }


    public OkHttpMethod(Context context) {
        this.context = context;
        okClient = new OkHttpClient.Builder();
    }

    public OkHttpClient.Builder getOkClient() {
        return okClient;
    }


    /**
     * 上传文件
     *
     * @param fileList
     * @param url
     * @param onUploadCallback
     */
    public void sendMultipart(List<File> fileList, String url, final OnUploadCallback onUploadCallback) {
        //获取到缓存目录
        File sdcache = context.getExternalCacheDir();
        //第二个参数缓存最大的容量 单位是byte
        int cacheSize = 10 * 1024 * 1024;

        //okhttp3初始化
        okClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .cache(new Cache(sdcache.getAbsoluteFile(), cacheSize));

        // A new client is built on each call, so every upload gets its own connection pool and
        // cache handle.
        final OkHttpClient mOkHttpClient = okClient.build();

        MultipartBody.Builder mbody = new MultipartBody.Builder().setType(MultipartBody.FORM);

        // Part names count from 1 and advance only for files that exist: for files [a, missing, b]
        // the parts are file1=a and file2=b, and the missing file is dropped without notice.
        int i = 1;
        for (File file : fileList) {
            if (file.exists()) {

                mbody.addFormDataPart("file" + i, file.getName(),
                        RequestBody.create(MEDIA_TYPE_PNG, file));
                i++;
            }
        }


        // OkHttp will not build a multipart body with no parts, so an empty list, or one where no
        // file exists, throws here.
        RequestBody body = mbody.build();

        // The stored value is sent unchanged as the whole Cookie header.
        String sessionid = SpUtil.getValue("sessionid", MyApp.getContext());

        final Request request = new Request.Builder()
                //配置一些权限 Authorization sessionid
                .header("Authorization", "Client-ID " + "...")
                .header("Cookie",sessionid)
                .url(url)
                .post(body)
                .build();

        // Connection errors and cancellations reach OnFailureResponseProcess. Any HTTP response,
        // including error statuses, reaches OnSuccessResponseProcess, so the callback has to check
        // the status itself.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                onUploadCallback.OnFailureResponseProcess();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is passed on unread and unclosed, so the callback is responsible
                // for reading and closing its body.
                onUploadCallback.OnSuccessResponseProcess(response);
            }
        });
    }


}
