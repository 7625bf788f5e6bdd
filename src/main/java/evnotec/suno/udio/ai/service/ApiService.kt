/*
 * Retrofit interface for the music backend, covering login and user data, music generation and
 * history, cover tasks and templates, certificates, shop items and common config. Each suspend
 * function maps to one HTTP call and returns a nullable BaseResponse wrapper. getGenerateList is
 * overloaded: the paged variant hits the history path, while the no-argument one hits a different
 * list path. The paged endpoints declare pageSize before pageNum, so a caller adapting them to
 * createResponsePager's (pageNum, pageSize) lambda should pass them by name. Endpoints taking a
 * raw RequestBody leave building the body and its media type to the caller.
 */
package evnotec.suno.udio.ai.service

import androidx.annotation.Keep
import evnotec.suno.udio.ai.bean.CoverTemplateBean
import evnotec.suno.udio.ai.bean.CoverTemplateTabBean
import evnotec.suno.udio.ai.bean.GoogleGoodBean
import evnotec.suno.udio.ai.bean.IpBean
import evnotec.suno.udio.ai.bean.MusicBean
import evnotec.suno.udio.ai.service.vo.BaseResponse
import evnotec.suno.udio.ai.service.vo.CertificateBean
import evnotec.suno.udio.ai.service.vo.CommonConfigRequest
import evnotec.suno.udio.ai.service.vo.CommonConfigResponse
import evnotec.suno.udio.ai.service.vo.ConcatRequest
import evnotec.suno.udio.ai.service.vo.CreateAiMusic
import evnotec.suno.udio.ai.service.vo.CreateRequest
import evnotec.suno.udio.ai.service.vo.CreateTemplateBean
import evnotec.suno.udio.ai.service.vo.DeleteMusicRequest
import evnotec.suno.udio.ai.service.vo.ExtendRequest
import evnotec.suno.udio.ai.service.vo.GenerateCertificateRequest
import evnotec.suno.udio.ai.service.vo.LoginRequest
import evnotec.suno.udio.ai.service.vo.LoginResponse
import evnotec.suno.udio.ai.service.vo.MusicHistoryBean
import evnotec.suno.udio.ai.service.vo.MusicItem
import evnotec.suno.udio.ai.service.vo.PointHistoryBean
import evnotec.suno.udio.ai.service.vo.QueryCertificateRequest
import evnotec.suno.udio.ai.service.vo.RandomLyricsRequest
import evnotec.suno.udio.ai.service.vo.RandomLyricsRes
import evnotec.suno.udio.ai.service.vo.RedeemCodeRequest
import evnotec.suno.udio.ai.service.vo.SeparateRequest
import evnotec.suno.udio.ai.service.vo.UploadToken
import evnotec.suno.udio.ai.service.vo.UserInfoBean
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

/**
 * suno api
 */
@Keep
interface ApiService {
    /**
     * Each call suspends rather than blocks while the request is in flight. A network failure or
     * non-success HTTP status is thrown as an exception instead of being returned, so callers wrap
     * calls in try/catch, as createResponsePager does, and also check isSucceed() on the body.
     */
    @GET("/sunoMusic/configure/ipInformation")
    suspend fun ipInformation(): BaseResponse<IpBean>?

    @POST("/sunoMusic/user/oneClickLogin")
    suspend fun login(@Body requestBody: LoginRequest): BaseResponse<LoginResponse>?

    @GET("/sunoMusic/user/pointRecordList")
    suspend fun getPointRecordList(): BaseResponse<List<PointHistoryBean>>?

    @GET("/sunoMusic/music/history")
    suspend fun getGenerateList(
        @retrofit2.http.Query("pageSize") pageSize: Int = 10,
        @retrofit2.http.Query("pageNum") pageNum: Int,
    ): BaseResponse<List<MusicHistoryBean>>?

    @GET("/sunoMusic/music/getGenerateList")
    suspend fun getGenerateList(): BaseResponse<List<MusicHistoryBean>>?

    @GET("/sunoMusic/CoverMusic/list")
    suspend fun getCoverGenerateList(
        @retrofit2.http.Query("pageSize") pageSize: Int = 10,
        @retrofit2.http.Query("pageNum") pageNum: Int,
    ): BaseResponse<List<MusicHistoryBean>>?

    @GET("/sunoMusic/music/finishList")
    suspend fun getFinishList(): BaseResponse<List<MusicHistoryBean>>?

    @GET("/sunoMusic/music/finishCoverList")
    suspend fun getFinishCoverList(): BaseResponse<List<MusicHistoryBean>>?

    @GET("/sunoMusic/user/userinfo")
    suspend fun getUserInfo(): BaseResponse<UserInfoBean>?

    @POST("/sunoMusic/configure/getCommonConfigList")
    suspend fun getCommonConfig(@Body requestBody: CommonConfigRequest): BaseResponse<CommonConfigResponse>?

    @GET("/sunoMusic/music/getOfficialAudio")
    suspend fun getOfficialAudio(): BaseResponse<List<MusicItem>>?

    @GET("/sunoMusic/music/getRandomMusic")
    suspend fun getRandomMusic(): BaseResponse<List<MusicItem>>?

    @GET("/sunoMusic/remoteFile/uploadToken")
    suspend fun getUploadToken(): BaseResponse<UploadToken>?

    @POST("/sunoMusic/music/update")
    suspend fun updateMusic(@Body request: RequestBody): BaseResponse<Any>?

    @POST("/sunoMusic/music/delete")
    suspend fun deleteMusic(@Body request: DeleteMusicRequest): BaseResponse<Any>?

    @POST("/sunoMusic/cdKey/cost")
    suspend fun redeemCode(@Body request: RedeemCodeRequest): BaseResponse<Any>?

    @POST("/sunoMusic/user/delete")
    suspend fun deleteUser(): BaseResponse<Any>?

    @POST("/sunoMusic/user/isEmailRegistered")
    suspend fun queryEmailRegistered(@Body requestBody: LoginRequest): BaseResponse<Boolean>?

    @POST("/sunoMusic/user/update")
    suspend fun updateUserInfo(@Body request: RequestBody): BaseResponse<Any>?

    @GET("/sunoMusic/shop/getShopList")
    suspend fun getShopList(@retrofit2.http.Query("type") type: Int): BaseResponse<List<GoogleGoodBean>>?

    @POST("/sunoMusic/music/extend")
    suspend fun extend(@Body request: ExtendRequest): BaseResponse<Any>?

    @POST("/sunoMusic/music/separate")
    suspend fun separate(@Body request: SeparateRequest): BaseResponse<Any>?

    @POST("/sunoMusic/music/concat")
    suspend fun concat(@Body request: ConcatRequest): BaseResponse<Any>?

    @POST("/sunoMusic/music/create")
    suspend fun create(@Body request: CreateRequest): BaseResponse<Any>?

    @POST("/sunoMusic/music/share")
    suspend fun getShareUrl(@Body request: RequestBody): BaseResponse<String>?

    @GET("/sunoMusic/user/isSubscribe")
    suspend fun isSubscribe(): BaseResponse<Boolean>?

    @GET("/sunoMusic/music/simpleList")
    suspend fun getSimpleList(): BaseResponse<List<MusicHistoryBean>>?

    @GET("/sunoMusic/music/simpleCoverList")
    suspend fun getSimpleCoverList(): BaseResponse<List<MusicHistoryBean>>?

    @POST("/sunoMusic/music/generateCertificate")
    suspend fun generateCertificate(@Body request: GenerateCertificateRequest): BaseResponse<CertificateBean>?

    @POST("/sunoMusic/music/queryCertificate")
    suspend fun queryCertificate(@Body request: QueryCertificateRequest): BaseResponse<CertificateBean>?

    @GET("/sunoMusic/music/simpleListWithCertificate")
    suspend fun getCertificateList(): BaseResponse<List<MusicHistoryBean>>?

    @POST("/sunoMusic/CoverMusic/coverSound")
    suspend fun createCoverMusic(@Body request: CreateAiMusic): BaseResponse<Any>?

    @POST("/sunoMusic/CoverMusic/queryTasks")
    suspend fun getCoverGenerateListByIds(@Body requestBody: RequestBody): BaseResponse<List<MusicHistoryBean>>?
    @POST("/sunoMusic/music/historyByIds")
    suspend fun getGenerateListByIds(@Body requestBody: RequestBody): BaseResponse<List<MusicHistoryBean>>?


    @POST("/sunoMusic/CoverMusic/delete")
    suspend fun deleteCoverMusic(@Body request: DeleteMusicRequest): BaseResponse<Any>?

    @GET("/sunoMusic/CoverTemplate/userList")
    suspend fun queryCoverUserTemplate(): BaseResponse<ArrayList<CoverTemplateBean>>?

    @GET("/sunoMusic/CoverTemplate/cates")
    suspend fun queryCoverTemplateCate():BaseResponse<ArrayList<CoverTemplateTabBean>>?

    @POST("/sunoMusic/CoverTemplate/create")
    suspend fun createTemplate(@Body request: CreateTemplateBean): BaseResponse<Any>?

    @POST("/sunoMusic/CoverTemplate/delete")
    suspend fun deleteCoverTemplate(@Body request: DeleteMusicRequest): BaseResponse<Any>?

    @POST("/sunoMusic/music/lyrics")
    suspend fun randomLyrics( @Body request: RandomLyricsRequest): BaseResponse<RandomLyricsRes>?

    @GET("/sunoMusic/music/musicsWithNewbieGuide")
    suspend fun musicsWithNewbieGuide(): BaseResponse<ArrayList<MusicBean>>?
}
