/*
 * Retrofit service that fetches the app update descriptor and emits it as an Update object.
 */
package com.by.happydogup.api;

import com.by.happydogup.bean.Update;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface UpdateApi {
    @GET("update/puppygo2_android_ud.json")
    Observable<Update> getVerison();
}
