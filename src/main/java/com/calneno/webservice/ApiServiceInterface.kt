/*
 * Declares the app's HTTP endpoints as a Retrofit service interface. Each method maps to one GET
 * or POST on a path resolved against the Retrofit instance's base URL, mixing Service1.svc
 * operations with .php scripts. Every method returns an RxJava3 Observable, so an RxJava3 call
 * adapter must be registered. No request is sent until the Observable is subscribed, and each
 * subscription sends a new request. Most methods take an Authorization header string, and most GET
 * methods also pass the user as a UserName query; Retrofit leaves out any header or query whose
 * argument is null.
 */
package com.calneno.webservice

import com.calneno.model.AttachModel
import com.calneno.model.BannerModel
import com.calneno.model.CancelInvoiceModel
import com.calneno.model.CategoryItemsModel
import com.calneno.model.ClosedOrders
import com.calneno.model.ClosedOrdersModel
import com.calneno.model.CommonResponseModel
import com.calneno.model.CustomerAddressModel
import com.calneno.model.DealerLoginModel
import com.calneno.model.GetDeliveryResponseModel
import com.calneno.model.LoginModel
import com.calneno.model.NatureOfComplaintResultModel
import com.calneno.model.NotificationsModel
import com.calneno.model.OffersModel
import com.calneno.model.OpenOrdersModel
import com.calneno.model.OrderDetailModel
import com.calneno.model.PdfResponseModel
import com.calneno.model.PostComplaintModel
import com.calneno.model.PostComplaintOutputModel
import com.calneno.model.PostInvoicePaymentModel
import com.calneno.model.PostOrderPaymentModel
import com.calneno.model.PostOrderPaymentOutputModel
import com.calneno.model.PostSalesOrderModel
import com.calneno.model.PostSalesResultModel
import com.calneno.model.ProductCategoriesModel
import com.calneno.model.ProductListResponseModel
import com.calneno.model.ProductSubCategoriesModel
import com.calneno.model.ReadNotificationModel
import com.calneno.model.UpdateOrderModel
import com.calneno.model.WalletBalanceModel
import com.calneno.model.WalletStatementModel
import com.calneno.model.WalletTransactionHistoryModel
import com.calneno.viewmodel.ComplaintsListModel

import io.reactivex.rxjava3.core.Observable

import java.util.ArrayList

import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

import com.calneno.model.BrandsResponse

/**
 * Interface created to hold all the URL
 */
interface ApiServiceInterface {

    /**
     * Credentials travel as UserName and Password query parameters alongside the Authorization
     * header; a null argument drops that parameter from the URL instead of sending an empty value.
     */
    @GET("Service1.svc/GETLogin")
    fun accessLogin(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("Password") password: String?
    ): Observable<LoginModel>

    @GET("Service1.svc/GETAllBrands")
    fun accessBrands(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<BrandsResponse>

    /**
     * Passing a null brandid omits the BrandId parameter from the URL entirely.
     */
    @GET("Service1.svc/GetAllCategories")
    fun accessCategories(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("BrandId") brandid: String?
    ): Observable<ProductCategoriesModel>

    /**
     * Category and DBID both go in the query, and the GetAllItemGroups reply is parsed as
     * CategoryItemsModel.
     */
    @GET("Service1.svc/GetAllItemGroups")
    fun accessCategoryItems(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("Category") category: String?,
        @Query("DBID") dbid: String?
    ): Observable<CategoryItemsModel>

    @GET("Service1.svc/GETAllServiceCallItems")
    fun accessNatureOfComplaint(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<NatureOfComplaintResultModel>

    /**
     * Keyed by DBID and ItemCode, this call parses its reply as ProductListResponseModel, the same
     * type the product list calls use.
     */
    @GET("Service1.svc/GETProductImage")
    fun accessProductImages(
        @Header("Authorization") authString: String?,
        @Query("UserName") userName: String?,
        @Query("DBID") dbid: String?,
        @Query("ItemCode") itemcode: String?
    ): Observable<ProductListResponseModel>

    /**
     * Sends thirteen query keys, and each null argument is dropped, so callers can pass null for
     * filters they do not use. The sub-category keys here are SubCategory01 to SubCategory04,
     * which differ from the SubCategory1 to SubCategory4 keys in accessSubCategories.
     */
    @GET("Service1.svc/GETAllProducts")
    fun accessProducts(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("CategoryId") category: String?,
        @Query("ItemPopular") itemPopular: String?,
        @Query("ItemName") itemname: String?,
        @Query("ItemGroup") itemgroup: String?,
        @Query("DBID") dbid: String?,
        @Query("SubCategory01") subCategory01: String?,
        @Query("SubCategory02") subCategory02: String?,
        @Query("SubCategory03") subCategory03: String?,
        @Query("SubCategory04") subCategory04: String?,
        @Query("ProductFrom") productFrom: String?,
        @Query("ProductTo") productTo: String?,
        @Query("NewArrival") newArrival: String?
    ): Observable<ProductListResponseModel>

    /**
     * Takes the same thirteen query parameters and reply type as accessProducts but targets a .php
     * script, so switching between the two means changing the method, not the arguments.
     */
    @GET("GetFrequentlyOrderedProducts.php")
    fun accessfrequetProducts(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("CategoryId") category: String?,
        @Query("ItemPopular") itemPopular: String?,
        @Query("ItemName") itemname: String?,
        @Query("ItemGroup") itemgroup: String?,
        @Query("DBID") dbid: String?,
        @Query("SubCategory01") subCategory01: String?,
        @Query("SubCategory02") subCategory02: String?,
        @Query("SubCategory03") subCategory03: String?,
        @Query("SubCategory04") subCategory04: String?,
        @Query("ProductFrom") productFrom: String?,
        @Query("ProductTo") productTo: String?,
        @Query("NewArrival") newArrival: String?
    ): Observable<ProductListResponseModel>

    /**
     * The GETFlashSale reply is parsed as the same ProductListResponseModel used by the product
     * list calls.
     */
    @GET("Service1.svc/GETFlashSale")
    fun accessGreatDeals(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<ProductListResponseModel>

    /**
     * Sends no Authorization header, and GSTIN, UserName and OTP all travel in the query. Its path
     * differs in case and underscore from customer_Registration.php used by the dealer login
     * methods further down, so they request different paths.
     */
    @GET("CustomerRegistration.php")
    fun accessDealerLogin(
        @Query("GSTIN") gstin: String?,
        @Query("UserName") mobileno: String?,
        @Query("OTP") otp: String?
    ): Observable<DealerLoginModel>

    /**
     * Offers are looked up per ItemCode and DBID for the given user.
     */
    @GET("Offer.php")
    fun accessOffers(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("ItemCode") itemCode: String?,
        @Query("DBID") dbid: String?
    ): Observable<OffersModel>

    /**
     * Keys here are SubCategory1 to SubCategory4 with no leading zero, sent alongside ColumnNo and
     * ItmsGrpCod.
     */
    @GET("Service1.svc/GETSubCategory")
    fun accessSubCategories(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("ColumnNo") columnNo: String?,
        @Query("Category") category: String?,
        @Query("ItmsGrpCod") itmsGrpCod: String?,
        @Query("SubCategory1") subCategory: String?,
        @Query("SubCategory2") subCategory2: String?,
        @Query("SubCategory3") subCategory3: String?,
        @Query("SubCategory4") subCategory4: String?
    ): Observable<ProductSubCategoriesModel>

    /**
     * Shares the PostDeviceData path with updateDeviceToken, but it sends no Authorization header
     * and parses the reply as AttachModel, not CommonResponseModel.
     */
    @GET("Service1.svc/PostDeviceData")
    fun attachDeviceDetails(
        @Query("UserName") email: String?,
        @Query("DeviceId") deviceId: String?,
        @Query("Version") version: String?,
        @Query("DeviceType") deviceType: String?
    ): Observable<AttachModel>

    @GET("Service1.svc/GETAllClosedSalesOrders")
    fun accessClosedOrders(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<ClosedOrdersModel>

    @GET("Service1.svc/GETSalesOrderData")
    fun accessOrderDetail(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("DBID") dbid: String?,
        @Query("DocEntry") docEntry: String?
    ): Observable<OrderDetailModel>

    /**
     * Takes the same DBID and DocEntry pair as accessOrderDetail but parses the reply as
     * ClosedOrders.
     */
    @GET("Service1.svc/GETInvoiceData")
    fun accessInvoiceDetails(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("DBID") dbid: String?,
        @Query("DocEntry") docEntry: String?
    ): Observable<ClosedOrders>

    /**
     * Open orders are parsed into ClosedOrdersModel, the same type accessClosedOrders uses, so a
     * change to that model affects both lists.
     */
    @GET("Service1.svc/GETAllOpenSalesOrders")
    fun accessOpenOrders(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<ClosedOrdersModel>

    @GET
    fun accessAccountStatementUrl(
        @Header("Authorization") authString: String?,
        @Url url: String?,
        @Query("Document_Type") documentType: String?,
        @Query("DocEntry") docEntry: String?,
        @Query("DBID") dbid: String?
    ): Observable<PdfResponseModel>

    /**
     * FromDate and ToDate pass through as plain strings, so their format is whatever the caller
     * builds; no date conversion happens here.
     */
    @GET("accountstatement.php")
    fun accessAccountStatement(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("DBID") dbid: String?,
        @Query("FromDate") fromDate: String?,
        @Query("ToDate") toDate: String?
    ): Observable<WalletStatementModel>

    /**
     * Looks up one document by DocEntry and DBID through a .php script rather than a Service1.svc
     * operation.
     */
    @GET("GetDeliveryDate.php")
    fun accessGetDeliveryDateDetails(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("DBID") dbid: String?,
        @Query("DocEntry") docEntry: String?
    ): Observable<GetDeliveryResponseModel>

    /**
     * The converter serializes the order model into the POST body. Retrofit rejects a null body,
     * so the nullable parameter type does not make null usable here.
     */
    @POST("Service1.svc/POSTSalesOrder")
    fun postSalesOrder(
        @Header("Authorization") authString: String?,
        @Body postSalesOrderModel: PostSalesOrderModel?
    ): Observable<PostSalesResultModel>

    /**
     * Posts an UpdateOrderModel body but parses the reply as PostSalesResultModel, the same result
     * type as postSalesOrder.
     */
    @POST("Service1.svc/UpdateSalesOrder")
    fun updateOrder(
        @Header("Authorization") authString: String?,
        @Body updateOrderModel: UpdateOrderModel?
    ): Observable<PostSalesResultModel>

    /**
     * AddressId and Key go in the query next to DBID, and any that is null is omitted from the
     * URL.
     */
    @GET("Service1.svc/GETCustomerAddresses")
    fun accessCustomerAddress(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("AddressId") addressId: String?,
        @Query("Key") key: String?,
        @Query("DBID") dbid: String?
    ): Observable<CustomerAddressModel>

    /**
     * The reply type ComplaintsListModel comes from the viewmodel package, unlike the other reply
     * types, which come from the model package.
     */
    @GET("Service1.svc/GETAllServiceCalls")
    fun accessComplaints(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("CallId") callId: String?
    ): Observable<ComplaintsListModel>

    /**
     * OldPwd and NewPwd are sent as query parameters on a GET, so the whole change is carried in
     * the URL.
     */
    @GET("Service1.svc/ChangePassword")
    fun updatePassword(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("OldPwd") oldPwd: String?,
        @Query("NewPwd") newPwd: String?
    ): Observable<CommonResponseModel>

    /**
     * The wallet balance is read from the GETCustomerOutstanding operation.
     */
    @GET("Service1.svc/GETCustomerOutstanding")
    fun accessCustomerWalletBalance(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<WalletBalanceModel>

    /**
     * Wallet history is read from the GETAllOpenInvoices operation.
     */
    @GET("Service1.svc/GETAllOpenInvoices")
    fun accessCustomerWalletHistory(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<WalletTransactionHistoryModel>

    /**
     * Takes no arguments and sends no Authorization header; the response must be a list to parse
     * into ArrayList<BannerModel>.
     */
    @GET("banner.php")
    fun getBannerImages(): Observable<ArrayList<BannerModel>>

    @GET("Service1.svc/ForgotPassword")
    fun accessForgotPassword(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?
    ): Observable<CommonResponseModel>

    @POST("Service1.svc/POSTARDownPaymentReq")
    fun postOrderPayment(
        @Header("Authorization") authString: String?,
        @Body postOrderPaymentModel: PostOrderPaymentModel?
    ): Observable<PostOrderPaymentOutputModel>

    /**
     * Sends the same PostInvoicePaymentModel body type as completeOrderPayment but to
     * POSTIncomingPayment. All three payment posts share PostOrderPaymentOutputModel as their
     * reply type.
     */
    @POST("Service1.svc/POSTIncomingPayment")
    fun postInvoicePayment(
        @Header("Authorization") authString: String?,
        @Body postInvoicePaymentModel: PostInvoicePaymentModel?
    ): Observable<PostOrderPaymentOutputModel>

    @POST("Service1.svc/POSTIncomingPaymentAgainstAR")
    fun completeOrderPayment(
        @Header("Authorization") authString: String?,
        @Body postInvoicePaymentModel: PostInvoicePaymentModel?
    ): Observable<PostOrderPaymentOutputModel>

    /**
     * Cancellation posts a CancelInvoiceModel body and parses the reply as CommonResponseModel.
     */
    @POST("Service1.svc/CancelSalesOrder")
    fun cancelOrder(
        @Header("Authorization") authString: String?,
        @Body cancelInvoiceModel: CancelInvoiceModel?
    ): Observable<CommonResponseModel>

    @POST("Service1.svc/POSTServiceCall")
    fun postComplaint(
        @Header("Authorization") authString: String?,
        @Body postComplaintModel: PostComplaintModel?
    ): Observable<PostComplaintOutputModel>

    /**
     * @param name path segment the photo is uploaded under
     * @param file request body holding the photo content
     */
    @POST("photos/UploadPhoto/{name}")
    fun uploadImage(@Path("name") name: String?, @Body file: RequestBody?): Observable<ResponseBody>

    /**
     * Uses the same path as accessDealerLoginOtp; the two differ only in whether an OTP query is
     * present.
     */
    @GET("customer_Registration.php")
    fun accessDealerLoginNew(
        @Query("UserName") mobileno: String?
    ): Observable<DealerLoginModel>

    @GET("customer_Registration.php")
    fun accessDealerLoginOtp(
        @Query("UserName") mobileno: String?,
        @Query("OTP") OTP: String?
    ): Observable<DealerLoginModel>

    @GET("register.php")
    fun registerUser(
        @Query("ContactPerson") contactPerson: String?,
        @Query("TradeName") tradename: String?,
        @Query("GSTIN") gstin: String?,
        @Query("Email") email: String?,
        @Query("Phone") phoneno: String?
    ): Observable<ArrayList<CommonResponseModel>>

    /**
     * Uses the same register.php path as registerUser but sends no Email query. Both parse the
     * reply as a list of CommonResponseModel.
     */
    @GET("register.php")
    fun registerUserNew(
        @Query("ContactPerson") contactPerson: String?,
        @Query("TradeName") tradename: String?,
        @Query("GSTIN") gstin: String?,
        @Query("Phone") phoneno: String?
    ): Observable<ArrayList<CommonResponseModel>>

    /**
     * Unlike the registration calls, this one sends the Authorization header, and it parses the
     * reply as a list of CommonResponseModel.
     */
    @GET("contactus.php")
    fun contactUsRequest(
        @Header("Authorization") authString: String?,
        @Query("Name") name: String?,
        @Query("Email") email: String?,
        @Query("Phone") phoneno: String?,
        @Query("Description") desc: String?
    ): Observable<ArrayList<CommonResponseModel>>

    /**
     * DocEntry, DBID and DocType join UserName in the query, and the reply is parsed as a list.
     */
    @GET("Service1.svc/GETSMSNotification")
    fun accessNotifications(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("DocEntry") docEntry: String?,
        @Query("DBID") dbid: String?,
        @Query("DocType") docType: String?
    ): Observable<ArrayList<NotificationsModel>>

    /**
     * The body parameter is non-null, unlike those of the other POST methods, so Kotlin rejects a
     * null ReadNotificationModel at compile time.
     */
    @POST("Service1.svc/POSTSMSNotification")
    fun readNotification(
        @Header("Authorization") authString: String?,
        @Body readNotificationModel: ReadNotificationModel
    ): Observable<CommonResponseModel>

    /**
     * Uses the same path and query keys as attachDeviceDetails, but adds the Authorization header
     * and parses a CommonResponseModel reply.
     */
    @GET("Service1.svc/PostDeviceData")
    fun updateDeviceToken(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("DeviceId") deviceId: String?,
        @Query("Version") version: String?,
        @Query("DeviceType") deviceType: String?
    ): Observable<CommonResponseModel>


    /**
     * Payment details for one sales order, selected by DocEntry and DBID, are parsed into
     * OpenOrdersModel.
     */
    @GET("Service1.svc/GETSalesOrderPaymentData")
    fun accessOrderPaymentDetails(
        @Header("Authorization") authString: String?,
        @Query("UserName") email: String?,
        @Query("DocEntry") docEntry: String?,
        @Query("DBID") dbid: String?
    ): Observable<OpenOrdersModel>

}
