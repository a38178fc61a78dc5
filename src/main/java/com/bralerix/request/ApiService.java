/*
 * The server API as a Retrofit interface: each method returns an unstarted Call, whose JSON answer
 * is unwrapped through ResultData with the payload type shown, or Call<Void> where the answer body
 * is ignored.
 */
package com.bralerix.request;

import com.bralerix.model.app.BgAlbum;
import com.bralerix.model.app.GameInfo;
import com.bralerix.model.app.ResultData;
import com.bralerix.model.keyboard.gif.Gif;
import com.bralerix.model.keyboard.gif.GifTag;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app server's API, relative to the base URL of RequestManager.
 */
public interface ApiService {

    /**
     * The two fetchGifTags overloads hit the same path and differ only in whether the caller is
     * named by a session number or by an app key.
     */
    @GET("gif/tags")
    Call<ResultData<GifTag.GifTagList>> fetchGifTags(@Query("session") int sessionId,
                                                     @Query("platform") String platform);

    @GET("gif/tags")
    Call<ResultData<GifTag.GifTagList>> fetchGifTags(@Query("app_key") String appKey,
                                                     @Query("platform") String platform);

    /**
     * page is sent as a plain number, and a null String argument leaves its query parameter out of
     * the URL.
     */
    @GET("gif/list")
    Call<ResultData<Gif.GifList>> fetchGifs(@Query("tag") String tag, @Query("lang") String language,
                                            @Query("page") int page, @Query("type") String type,
                                            @Query("session") int sessionId);

    @POST("gif/report/share")
    Call<Void> reportShare(@Query("source_id") String sourceId, @Query("package") String packageName,
                           @Query("lang") String language, @Query("index") int index,
                           @Query("tag") String tag, @Query("session") int sessionId);

    /**
     * Unlike reportShare, this report names the caller by app_key and carries the GIF's source in
     * place of a tag.
     */
    @POST("gif/report/send")
    Call<Void> reportGifSend(@Query("source_id") String sourceId, @Query("package") String packageName,
                             @Query("lang") String language, @Query("index") int index,
                             @Query("source") String source, @Query("app_key") String appKey);

    /**
     * fetchBgAlbums and getBgAlbums request the same path with the same payload type.
     */
    @GET("bg/albums")
    Call<ResultData<BgAlbum.BgAlbumList>> fetchBgAlbums();

    @GET("bg/albums")
    Call<ResultData<BgAlbum.BgAlbumList>> getBgAlbums();

    @GET("game/info")
    Call<ResultData<GameInfo.GameInfoList>> getGameInfo();
}
