/*
 * Retrofit 1 interface that declares the app's REST calls. Every method returns void and takes a
 * callback as its last argument, so each call runs asynchronously and delivers its parsed
 * response, or an error, to that callback. @Query values go into the URL query string, @Path
 * values replace the braces in the path, and @Body objects are serialized by the adapter's
 * converter. The calls cover file upload, kids and their contacts, watch version, upgrade and
 * config, the information inbox, user account actions, geocoding and nearby dangers, fences, and
 * management of OAuth clients under /v1.0/tps. Only the /v1.0/tps calls take an explicit
 * AuthorizationTemp header.
 */
package com.cyrero.movetrack.httpservice;

import com.cyrero.movetrack.httpservice.requestBody.AddContactRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.AddKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.ChangeDeviceStateBody;
import com.cyrero.movetrack.httpservice.requestBody.ChangeEmailRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.ChangePasswordRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.CheckIMEIRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.CheckPasswordRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.DeleteAuthorizationsBody;
import com.cyrero.movetrack.httpservice.requestBody.DeleteAuthorizationsDeviceBody;
import com.cyrero.movetrack.httpservice.requestBody.DeleteInformationRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.DeleteKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.LoginRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.LogoutRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.RegisterRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SendCodeToPhoneRequest;
import com.cyrero.movetrack.httpservice.requestBody.SendEmailValidCodeRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SendPasswordRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetContactRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetDeviceIDRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetFenceRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetFenceStatusBody;
import com.cyrero.movetrack.httpservice.requestBody.SetInformationReadRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetUserLanguageRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.SetWatchConfigRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.TransferAdminRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.UpdateContactsRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.UpdateKidRequestBody;
import com.cyrero.movetrack.httpservice.requestBody.WatchUpgradeRequestBody;
import com.cyrero.movetrack.httpservice.responseBody.AddKidResponse;
import com.cyrero.movetrack.httpservice.responseBody.AppReminderResponse;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationDeviceResponse;
import com.cyrero.movetrack.httpservice.responseBody.AuthorizationResponse;
import com.cyrero.movetrack.httpservice.responseBody.BaseResponse;
import com.cyrero.movetrack.httpservice.responseBody.DangersResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetAddressByLatLngResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetContactListResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetFenceResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetIndividualKidInfoResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetInformationListResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetInformationResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidLocationResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidLocationsResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidOnlineStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetKidsListResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetRefreshTokenResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUnreadInformationResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUpgradeStatusResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetUserInfoResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetVersionResponse;
import com.cyrero.movetrack.httpservice.responseBody.GetWatchConfigResponse;
import com.cyrero.movetrack.httpservice.responseBody.RegisterOrLoginResponse;
import com.cyrero.movetrack.httpservice.responseBody.SendPasswordResponse;
import com.cyrero.movetrack.httpservice.responseBody.SendValidCodeResponse;
import com.cyrero.movetrack.httpservice.responseBody.UploadFileResponse;
import com.cyrero.movetrack.httpservice.retrofit.DELETE;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.mime.TypedFile;

public interface API {
    /**
     * Multipart upload: the file goes as the single part named filedata, with the MIME type that
     * the TypedFile carries.
     */
    @Multipart
    @POST("/file/upload")
    void uploadImage(@Part("filedata") TypedFile typedFile, Callback<UploadFileResponse> callback);

    @POST("/kid/contacts/update")
    void updateContacts(@retrofit.http.Body UpdateContactsRequestBody updateContactsRequestBody, Callback<BaseResponse> callback);

    @POST("/kid/contacts/set")
    void setContacts(@retrofit.http.Body SetContactRequestBody setContactRequestBody, Callback<BaseResponse> callback);

    @POST("/watch/upgrade")
    void upgradeWatch(@retrofit.http.Body WatchUpgradeRequestBody watchUpgradeRequestBody, Callback<BaseResponse> callback);

    @POST("/inform/delete")
    void deleteInformation(@retrofit.http.Body DeleteInformationRequestBody deleteInformationRequestBody, Callback<BaseResponse> callback);

    @GET("/inform/unread")
    void getUnreadInformationCount(Callback<GetUnreadInformationResponse> callback);

    /**
     * A history query: both time bounds are sent as plain numbers in the query string next to the
     * kid id.
     */
    @GET("/kid/locations")
    void getKidLocations(@Query("kid_id") String kid_id, @Query("start_time") long start_time, @Query("end_time") long end_time, Callback<GetKidLocationsResponse> callback);

    @GET("/kid/location")
    void getKidLocation(@Query("kid_id") String kid_id, Callback<GetKidLocationResponse> callback);

    @GET("/kid/online_status")
    void getKidOnlineStatus(@Query("kid_id") String kid_id, Callback<GetKidOnlineStatusResponse> callback);

    @GET("/kid/contacts/list")
    void getContactList(@Query("kid_id") String kid_id, Callback<GetContactListResponse> callback);

    @GET("/inform/list")
    void getInformationList(@Query("page_first_id") String page_first_id, @Query("page_last_id") String page_last_id, Callback<GetInformationListResponse> callback);

    @POST("/inform/read")
    void setInformationRead(@retrofit.http.Body SetInformationReadRequestBody setInformationReadRequestBody, Callback<BaseResponse> callback);

    @GET("/watch/get_version")
    void getWatchVersionInfo(@Query("kid_id") String kid_id, Callback<GetVersionResponse> callback);

    @GET("/watch/upgrade_status")
    void getUpgradeStatus(@Query("kid_id") String kid_id, Callback<GetUpgradeStatusResponse> callback);

    /**
     * A nearby search: all three doubles become query values, with radius taken around the given
     * point.
     */
    @GET("/lbs/nearby")
    void getDangers(@Query("lat") double lat, @Query("lng") double lng, @Query("radius") double radius, Callback<DangersResponse> callback);

    @POST("/kid/add")
    void addKid(@retrofit.http.Body AddKidRequestBody addKidRequestBody, Callback<AddKidResponse> callback);

    @POST("/kid/delete")
    void deleteIndividualKid(@retrofit.http.Body DeleteKidRequestBody deleteKidRequestBody, Callback<BaseResponse> callback);

    /**
     * This shares /kid/info with getIndividualKidInfoByImei; the server tells the two apart by
     * which query parameter, kid_id or imei, is sent.
     */
    @GET("/kid/info")
    void getIndividualKidInfo(@Query("kid_id") String kid_id, Callback<GetIndividualKidInfoResponse> callback);

    @GET("/kid/info")
    void getIndividualKidInfoByImei(@Query("imei") String imei, Callback<GetIndividualKidInfoResponse> callback);

    @POST("/kid/update")
    void updateKidInfo(@retrofit.http.Body UpdateKidRequestBody updateKidRequestBody, Callback<BaseResponse> callback);

    @GET("/kid/list")
    void getKidsList(Callback<GetKidsListResponse> callback);

    /**
     * Either parameter can be null, since Retrofit 1 drops null query values, so the user can be
     * looked up by id or by name.
     */
    @GET("/user/info")
    void getUserInfo(@Query("user_id") String user_id, @Query("username") String username, Callback<GetUserInfoResponse> callback);

    @POST("/user/register")
    void registerUser(@retrofit.http.Body RegisterRequestBody registerRequestBody, Callback<RegisterOrLoginResponse> callback);

    @POST("/user/login")
    void loginUser(@retrofit.http.Body LoginRequestBody loginRequestBody, Callback<RegisterOrLoginResponse> callback);

    @POST("/user/logout")
    void logoutUser(@retrofit.http.Body LogoutRequestBody logoutRequestBody, Callback<BaseResponse> callback);

    /**
     * The email and phone confirmation calls both return SendValidCodeResponse.
     */
    @POST("/user/email/confirm")
    void sendEmailValidCode(@retrofit.http.Body SendEmailValidCodeRequestBody sendEmailValidCodeRequestBody, Callback<SendValidCodeResponse> callback);

    @POST("/user/phone/confirm")
    void sendCodeToPhone(@retrofit.http.Body SendCodeToPhoneRequest sendCodeToPhoneRequest, Callback<SendValidCodeResponse> callback);

    @POST("/user/password/reset")
    void sendPassword(@retrofit.http.Body SendPasswordRequestBody sendPasswordRequestBody, Callback<SendPasswordResponse> callback);

    @POST("/user/email/change")
    void changeEmail(@retrofit.http.Body ChangeEmailRequestBody changeEmailRequestBody, Callback<BaseResponse> callback);

    @POST("/user/password/change")
    void changePassword(@retrofit.http.Body ChangePasswordRequestBody changePasswordRequestBody, Callback<BaseResponse> callback);

    @POST("/user/check_pass")
    void checkPassword(@retrofit.http.Body CheckPasswordRequestBody checkPasswordRequestBody, Callback<BaseResponse> callback);

    /**
     * FirebaseTokenUploader uses this call to register the push token together with the access
     * token.
     */
    @POST("/user/set_device")
    void setDeviceID(@retrofit.http.Body SetDeviceIDRequestBody setDeviceIDRequestBody, Callback<BaseResponse> callback);

    @POST("/user/lang")
    void setUserLanguage(@retrofit.http.Body SetUserLanguageRequestBody setUserLanguageRequestBody, Callback<BaseResponse> callback);

    @POST("/user/check_imei")
    void checkIMEI(@retrofit.http.Body CheckIMEIRequestBody checkIMEIRequestBody, Callback<BaseResponse> callback);

    @POST("/kid/contacts/add")
    void addContact(@retrofit.http.Body AddContactRequestBody addContactRequestBody, Callback<BaseResponse> callback);

    @POST("/kid/contacts/admin")
    void transferAdmin(@retrofit.http.Body TransferAdminRequestBody transferAdminRequestBody, Callback<BaseResponse> callback);

    /**
     * Sends no parameters or body; the response type carries the refreshed token.
     */
    @GET("/user/refresh_token")
    void refreshToken(Callback<GetRefreshTokenResponse> callback);

    @GET("/app/reminder")
    void getAppReminder(Callback<AppReminderResponse> callback);

    @GET("/kid/get_fence")
    void getFence(@Query("kid_id") String kid_id, Callback<GetFenceResponse> callback);

    /**
     * Unlike getAddressByLatLng, this endpoint also takes a language for the returned address.
     */
    @GET("/geocode/google")
    void getAddressByLatLngInGoogle(@Query("lat") double lat, @Query("lng") double lng, @Query("lang") String lang, Callback<GetAddressByLatLngResponse> callback);

    @GET("/geocode/regeo")
    void getAddressByLatLng(@Query("lat") double lat, @Query("lng") double lng, Callback<GetAddressByLatLngResponse> callback);

    /**
     * setFence and setFenceStatus post to the same path and differ only in body type, so the
     * server tells them apart by the fields present.
     */
    @POST("/kid/set_fence")
    void setFence(@retrofit.http.Body SetFenceRequestBody setFenceRequestBody, Callback<BaseResponse> callback);

    @POST("/kid/set_fence")
    void setFenceStatus(@retrofit.http.Body SetFenceStatusBody setFenceStatusBody, Callback<BaseResponse> callback);

    @GET("/watch/get_config")
    void getWatchConfig(@Query("kid_id") String kid_id, Callback<GetWatchConfigResponse> callback);

    @POST("/watch/set_config")
    void setWatchConfig(@retrofit.http.Body SetWatchConfigRequestBody setWatchConfigRequestBody, Callback<BaseResponse> callback);

    @GET("/kid/status")
    void getKidStatus(@Query("kid_id") String kid_id, Callback<GetKidStatusResponse> callback);

    /**
     * The callback parameter is typed as BaseCallback rather than Callback, so callers must pass a
     * BaseCallback subclass here.
     */
    @GET("/inform/get")
    void getInformation(@Query("inform_id") String inform_id, BaseCallback<GetInformationResponse> callback);

    /**
     * The OAuth client calls pass their authorization value explicitly in the AuthorizationTemp
     * header on each call.
     */
    @GET("/v1.0/tps/oauth/manage/clients")
    void getAuthorizationList(@Header("AuthorizationTemp") String authorization, Callback<AuthorizationResponse> callback);

    /**
     * The client id is substituted into {cid} and URL-encoded by Retrofit.
     */
    @GET("/v1.0/tps/oauth/manage/{cid}/devices")
    void getAuthorizationDevice(@Header("AuthorizationTemp") String authorization, @Path("cid") String cid, Callback<AuthorizationDeviceResponse> callback);

    @DELETE("/v1.0/tps/oauth/manage/clients")
    void deleteAuthorization(@Header("AuthorizationTemp") String authorization, @retrofit.http.Body DeleteAuthorizationsBody deleteAuthorizationsBody, Callback<BaseResponse> callback);

    @DELETE("/v1.0/tps/oauth/manage/{cid}/devices")
    void deleteAuthorizationDevice(@Header("AuthorizationTemp") String authorization, @Path("cid") String cid, @retrofit.http.Body DeleteAuthorizationsDeviceBody deleteAuthorizationsDeviceBody, Callback<BaseResponse> callback);

    /**
     * Two path values, cid and device_id, address a single device under one client; the body
     * carries the new state.
     */
    @PUT("/v1.0/tps/oauth/manage/{cid}/device/{device_id}")
    void changeAuthorizationDeviceState(@Header("AuthorizationTemp") String authorization, @Path("cid") String cid, @Path("device_id") String deviceID, @retrofit.http.Body ChangeDeviceStateBody changeDeviceStateBody, Callback<BaseResponse> callback);
}
