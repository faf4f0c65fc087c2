/*
 * Retrofit service that sends feedback as a form-encoded POST and emits the server's reply as a
 * FeedBack object.
 */
package com.by.happydogup.api;

import com.by.happydogup.bean.FeedBack;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface FeedBackApi {
    /**
     * Each map entry is sent as one form field, so callers choose the field names and values.
     */
    @FormUrlEncoded
    @POST("/feedback")
    Observable<FeedBack> postFeedback(@FieldMap Map<String, String> map);
}
