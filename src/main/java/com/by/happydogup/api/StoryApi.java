/*
 * Retrofit service that loads the online story list as an OnlineMusic object, taking the index as
 * query parameter i.
 */
package com.by.happydogup.api;

import com.by.happydogup.bean.OnlineMusic;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Query;

public interface StoryApi {
    /**
     * The relative path resolves against the Retrofit base URL, and idx is appended as ?i=value.
     */
    @GET("tbzdogjason/index3.json")
    Observable<OnlineMusic> getStroyList(@Query("i") int idx);
}
