/*
 * Retrofit service that fetches the greeting list JSON and emits it as a ZhuFu object.
 */
package com.by.happydogup.api;

import com.by.happydogup.bean.ZhuFu;

import io.reactivex.Observable;

import retrofit2.http.GET;

public interface ZhufuApi {

    @GET("zhufu/zhufu.json")
    Observable<ZhuFu> getZhuFu();
}
