/*
 * Declares the Retrofit service for the app's backend, with one method per relative endpoint path;
 * Retrofit resolves each path against the base URL it is built with. Calling a method only builds
 * a Call, and the caller must execute or enqueue it to send the request. Most methods post
 * form-encoded fields, mostly keyed by usercode and often by sub_id; one sends multipart data and
 * one is a plain GET.
 */
package com.miterix.inter;

import com.miterix.models.DueModel;
import com.miterix.models.GcmModel;
import com.miterix.models.GstItrModel;
import com.miterix.models.LoginModel;
import com.miterix.models.NotiModel;
import com.miterix.models.OtherDocModel;
import com.miterix.models.ReqModel;
import com.miterix.models.RequestTypeModel;
import com.miterix.models.UsersModel;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface AppInterface {
    @FormUrlEncoded
    @POST("login")
    Call<LoginModel> getLogin(@Field("mobileno") String mobileno);
    /**
     * Posts the mobile number again together with the OTP, and gets back the same LoginModel type
     * as getLogin.
     */
    @FormUrlEncoded
    @POST("otpverify")
    Call<LoginModel> getVerify(@Field("mobileno") String mobileno, @Field("otp") String otp);
    @FormUrlEncoded
    @POST("forgot_password")
    Call<ReqModel> getForgot(@Field("emailid") String emailid);
    @FormUrlEncoded
    @POST("add_request")
    Call<ReqModel> sendReq(@Field("service_id") String service_id, @Field("req_for") String req_for,
                            @Field("request_details") String req_det, @Field("usercode") String usercode);

    /**
     * Takes no arguments and is not form-encoded, because Retrofit allows FormUrlEncoded only on
     * methods that send a request body.
     */
    @GET("get_servicelist_request_form")
    Call<RequestTypeModel> getRequestType();
    @FormUrlEncoded
    @POST("get_userlist_request_form")
    Call<UsersModel> getUserlist(@Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("get_userlist")
    Call<UsersModel> getUsers(@Field("usercode") String usercode);
    /**
     * getITR, getGST and getRoc all return GstItrModel and take sub_id before usercode, so
     * swapping the two strings at a call site still compiles.
     */
    @FormUrlEncoded
    @POST("get_itr_document")
    Call<GstItrModel> getITR(@Field("sub_id") String sub_id, @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("get_gst_document")
    Call<GstItrModel> getGST(@Field("sub_id") String sub_id, @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("get_roc_document")
    Call<GstItrModel> getRoc(@Field("sub_id") String sub_id, @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("get_other_document")
    Call<OtherDocModel> getImp(@Field("sub_id") String sub_id, @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("get_notification")
    Call<NotiModel> getNotification(@Field("usercode") String usercode);
    /**
     * The first part has no name in its annotation, so the MultipartBody.Part must carry its own
     * form-data name; the named parts wrap their text as RequestBody.
     */
    @Multipart
    @POST("add_document")
    Call<ReqModel> uploadDocs(@Part MultipartBody.Part part, @Part("sub_id") RequestBody sub_id, @Part("doc_details") RequestBody doc_details,
                              @Part("usercode") RequestBody usercode);
    /**
     * Overloaded by arity: this two-argument form posts to get_dueamt_by_user and takes usercode
     * before sub_id, unlike the document getters.
     */
    @FormUrlEncoded
    @POST("get_dueamt_by_user")
    Call<DueModel> getDue(@Field("usercode") String usercode, @Field("sub_id") String sub_id);
    @FormUrlEncoded
    @POST("get_dueamt")
    Call<DueModel> getDue(@Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("get_document")
    Call<OtherDocModel> getOtherDocs(@Field("sub_id") String sub_id, @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("edit_profile")
    Call<ReqModel> EditProfile(@Field("mobileno") String mobileno, @Field("emailid") String emailid, @Field("address") String address,
                               @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("add_gcm_id")
    Call<GcmModel> getGCM(@Field("gcm_id") String gcm_id, @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("add_support")
    Call<ReqModel> sendSupport(@Field("subject") String subject, @Field("message") String message, @Field("usercode") String usercode);
    @FormUrlEncoded
    @POST("get_userstatus")
    Call<ReqModel> getStatus(@Field("usercode") String usercode);
}
