/*
 * Declares the course backend's endpoints for Retrofit; RestFactory builds the implementation.
 * Each method returns a Call that does nothing until it is executed or enqueued. Every answer is
 * wrapped in Result, whose code and msg carry the backend's verdict.
 */
package com.garvanex.rest.core;

import com.garvanex.live.face.FaceVerifyInfo;
import com.garvanex.rest.entity.Lession;
import com.garvanex.rest.entity.LiveLesson;
import com.garvanex.rest.entity.NowPay;
import com.garvanex.rest.entity.PrePayReturn;
import com.garvanex.rest.entity.Talk;
import com.garvanex.rest.entity.TalkDate;
import com.garvanex.rest.entity.Version;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * The course backend's calls, relative to the service url.
 */
public interface HttpService {

    /**
     * The paths have no leading slash, so they resolve under the base url's own path rather than
     * replacing it.
     */
    @GET("app/version")
    Call<Result<Version>> checkUpdate();

    @POST("pay/prepay")
    Call<Result<PrePayReturn>> nowPay(@Body NowPay nowPay);

    @GET("face/verify")
    Call<Result<FaceVerifyInfo>> getFaceVerifyInfo();

    /**
     * A raw Result: only code and msg are typed, and the payload arrives untyped.
     */
    @POST("lesson/join")
    Call<Result> joinClass(@Body Lession lession);

    @GET("lesson/status")
    Call<Result<Integer>> getLessonStatus();

    @POST("talk")
    Call<Result<Talk>> getTalk(@Body TalkDate talkDate);

    /**
     * The Long id fills the {id} segment; Retrofit URL-encodes path values by default.
     */
    @POST("lesson/{id}/leave")
    Call<Result> leaveClass(@Path("id") Long id);

    @GET("lesson/{id}/permission")
    Call<Result<String>> getWatchPermission(@Path("id") Long id);

    @GET("course/{courseId}/last")
    Call<Result<LiveLesson>> getLastLessonPlayInfo(@Path("courseId") String courseId);

    @GET("lesson/{id}")
    Call<Result<LiveLesson>> getLessonPlayInfo(@Path("id") String id);
}
