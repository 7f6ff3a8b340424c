/*
 * Declares the Retrofit endpoints for bill and card payments, invoice enquiries, credit transfer
 * and air-charge file upload. Retrofit builds the implementation, and each method returns an
 * unexecuted Call that the caller must run. Four payment methods post form fields to the same
 * PayInvoice endpoint and differ only in which fields they send. The housing-bank pair instead
 * send one object as the request body. Enquiry paths take a segment filled from VersionNum.
 */
package com.drarevel.mongezpay.Network;

import com.drarevel.mongezpay.model.AirChargeFile.AirchargeFile;
import com.drarevel.mongezpay.model.BillsEnquiry.ModelEnquiry;
import com.drarevel.mongezpay.model.ChargeCards.PayCards;
import com.drarevel.mongezpay.model.HousingBank.RequestEnquiry;
import com.drarevel.mongezpay.model.HousingBank.RequestPay;
import com.drarevel.mongezpay.model.ModelConvertCredit;
import com.drarevel.mongezpay.model.PayBill;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Api {

    /**
     * Same form as payCard plus a cType query-string parameter. Retrofit leaves out a null query
     * value and any null field, and Count goes out as its decimal text.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCardCtype(
            @Query("cType") String cType,
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String secretKey,
            @Field("ServiceId") String ServiceId,
            @Field("CustomerPhone") String CustomerPhone,
            @Field("AmountInServiceProvider") String AmountInServiceProvider,
            @Field("ActualAmount") String ActualAmount,
            @Field("Commission") String Commission,
            @Field("Count") int Count
    );

    /**
     * Fills {VersionNum} into the path, so a null version makes Retrofit throw instead of sending.
     * The query name shhipping_val and the path GetInvoce are sent exactly as written, so they
     * must match what the server expects.
     */
    @FormUrlEncoded
    @POST("/api/{VersionNum}/InqueryMobServices/GetInvoce")
    Call<ModelEnquiry> enquiry(
            @Path("VersionNum") String VersionNum,
            @Query("shhipping_val") String shhipping_val,
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String secretKey,
            @Field("ServiceId") String ServiceId,
            @Field("Phone") String Phone,
            @Field("CustomerPhone") String CustomerPhone);

    /**
     * Posts to the same enquiry path as enquiry, but the body is encoded by the converter
     * configured on the Retrofit client rather than sent as form fields.
     */
    @POST("/api/{VersionNum}/InqueryMobServices/GetInvoce")
    Call<ModelEnquiry> enquiryHousingBank(
            @Path("VersionNum") String VersionNum,
            @Body RequestEnquiry requestEnquiry
    );

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payBill(
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String secretKey,
            @Field("ServiceId") String ServiceId,
            @Field("Phone") String Phone,
            @Field("CustomerPhone") String CustomerPhone,
            @Field("AmountInServiceProvider") String AmountInServiceProvider,
            @Field("ActualAmount") String ActualAmount,
            @Field("Commission") String Commission,
            @Field("CustomerName") String CustomerName,
            @Field("Date") String Date
    );

    /**
     * Identical to payBill except for the extra CPRID field.
     */
    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payBillCPRID(
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String secretKey,
            @Field("ServiceId") String ServiceId,
            @Field("Phone") String Phone,
            @Field("CustomerPhone") String CustomerPhone,
            @Field("AmountInServiceProvider") String AmountInServiceProvider,
            @Field("ActualAmount") String ActualAmount,
            @Field("Commission") String Commission,
            @Field("CustomerName") String CustomerName,
            @Field("Date") String Date,
            @Field("CPRID") String CPRID

    );

    @FormUrlEncoded
    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayCards> payCard(
            @Field("AgentId") String AgentId,
            @Field("SecretKey") String secretKey,
            @Field("ServiceId") String ServiceId,
            @Field("CustomerPhone") String CustomerPhone,
            @Field("AmountInServiceProvider") String AmountInServiceProvider,
            @Field("ActualAmount") String ActualAmount,
            @Field("Commission") String Commission,
            @Field("Count") int Count
    );

    @FormUrlEncoded
    @POST("/api/servicesapi/transformationCredit")
    Call<ModelConvertCredit> convertCredit(
            @Field("Id") String Id,
            @Field("tooken") String token,
            @Field("amount") String amount,
            @Field("notes") String notes,
            @Field("resselerid") String resselerid
    );

    @POST("/api/PaymentMobServices/PayInvoice")
    Call<PayBill> payHousingBank(
            @Body RequestPay requestPay
    );

    /**
     * These upload paths lack a leading slash, so Retrofit resolves them under the base URL's
     * path, whereas the slashed paths above replace that path. This variant sends file as a part
     * named file with no filename.
     */
    @Multipart
    @POST("api/Payment/AirEcharge")
    Call<AirchargeFile> uploadFileAirCharge2(
            @Part("Id") RequestBody id,
            @Part("Token") RequestBody token,
            @Part("file") RequestBody file
    );

    @Multipart
    @POST("api/Payment/AirEcharge")
    Call<AirchargeFile> uploadFileAirCharge(
            @Part("Id") RequestBody id,
            @Part("Token") RequestBody token,
            @Part MultipartBody.Part file
    );
}
