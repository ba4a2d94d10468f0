/*
 * Declares the tag list request: a GET with tag and video_id query parameters, returning a
 * GetHomeVideoModel.
 */
package com.gardarex.utils;

import com.gardarex.model.GetHomeVideoModel;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {
    @GET("tag_list")
    Call<GetHomeVideoModel> getTagList(@Query("tag") String tag, @Query("video_id") int videoId);
}
