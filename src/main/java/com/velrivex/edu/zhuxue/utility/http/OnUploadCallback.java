/*
 * Receives the outcome of an OkHttpMethod upload: the raw response or a failure.
 */
package com.velrivex.edu.zhuxue.utility.http;

import okhttp3.Response;

public interface OnUploadCallback {

    void OnSuccessResponseProcess(Response response);

    void OnFailureResponseProcess();
}
