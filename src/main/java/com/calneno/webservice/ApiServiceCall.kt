/*
 * Wraps each call of an ApiServiceInterface instance in a one-line function that forwards its
 * arguments and returns the interface's Observable unchanged. Most functions put the same fixed
 * Basic credential string first. The dealer login, registration, banner, image upload and
 * device-attach functions pass none. The object keeps no state, so the caller passes the service
 * instance on every call and handles subscription, threading and errors. No scheduler, retry or
 * response mapping is added here, so any error the Observable emits reaches subscribers as it is.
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

import com.calneno.model.BrandsResponse

/**
 * A Kotlin object, so there is one shared instance. Its functions read and write no fields, so
 * nothing needs to be set up first and calls do not depend on one another's order.
 */
object ApiServiceCall {


    /**
     * Email and password are forwarded as given, with no trimming or validation. An empty string
     * reaches the service unchanged.
     */
    fun accessLogin(email: String, password: String, webApiService: ApiServiceInterface): Observable<LoginModel> {
        return webApiService.accessLogin("Basic API_CREDENTIALS_PLACEHOLDER", email, password)
    }

    /**
     * Sends GSTIN, user name and OTP in one request, without the credential string that
     * accessLogin adds.
     */
    fun accessDealerLogin(GSTIN: String, UserName: String,
                          OTP: String, webApiService: ApiServiceInterface): Observable<DealerLoginModel> {
        return webApiService.accessDealerLogin(GSTIN, UserName, OTP)
    }

    /**
     * Sends only the user name, where accessDealerLogin also sends GSTIN and OTP. No credential
     * string is added.
     */
    fun accessDealerLoginNew(UserName: String,
                          webApiService: ApiServiceInterface): Observable<DealerLoginModel> {
        return webApiService.accessDealerLoginNew(UserName)
    }

    /**
     * Sends the user name and the OTP but not the GSTIN that accessDealerLogin takes. No
     * credential string is added.
     */
    fun accessDealerLoginOtp(UserName: String,
                          OTP: String, webApiService: ApiServiceInterface): Observable<DealerLoginModel> {
        return webApiService.accessDealerLoginOtp(UserName, OTP)
    }

    /**
     * Email, device token, version and device name follow the credential string in that order. The
     * caller supplies the version and device name as strings.
     */
    fun updateDeviceToken(email: String, deviceToken: String, version: String, devicename: String, webApiService: ApiServiceInterface): Observable<CommonResponseModel> {
        return webApiService.updateDeviceToken("Basic API_CREDENTIALS_PLACEHOLDER",email, deviceToken, version, devicename)
    }



    /**
     * Returns a list rather than a single CommonResponseModel, so callers read the outcome from
     * its elements. No credential string is sent.
     */
    fun registerUser(ContactPerson: String, TradeName: String, GSTIN: String, Email: String, Phone: String, webApiService: ApiServiceInterface): Observable<ArrayList<CommonResponseModel>> {
        return webApiService.registerUser(ContactPerson, TradeName, GSTIN, Email, Phone)
    }

    /**
     * Takes the same arguments as registerUser minus Email. The list result and the absence of a
     * credential string stay the same.
     */
    fun registerUserNew(ContactPerson: String, TradeName: String, GSTIN: String, Phone: String,  webApiService: ApiServiceInterface): Observable<ArrayList<CommonResponseModel>> {
        return webApiService.registerUserNew(ContactPerson, TradeName, GSTIN, Phone)
    }

    /**
     * The old and new passwords are forwarded as given. Nothing here checks that they differ or
     * follow any rule.
     */
    fun updatePassword(email: String, OldPwd: String, NewPwd: String, webApiService: ApiServiceInterface): Observable<CommonResponseModel> {
        return webApiService.updatePassword("Basic API_CREDENTIALS_PLACEHOLDER", email, OldPwd, NewPwd)
    }

    fun accessForgotPassword(email: String, webApiService: ApiServiceInterface): Observable<CommonResponseModel> {
        return webApiService.accessForgotPassword("Basic API_CREDENTIALS_PLACEHOLDER", email)
    }

    /**
     * Forwards to the interface's accessBrands, with userName as the only value after the
     * credential string.
     */
    fun accessAllBrands(userName: String, webApiService: ApiServiceInterface): Observable<BrandsResponse> {
        return webApiService.accessBrands("Basic API_CREDENTIALS_PLACEHOLDER", userName)
    }

    /**
     * All thirteen strings are forwarded by position in the order declared, with ItemGroup before
     * DBID. Every parameter is a String, so a call site that swaps two of them still compiles. An
     * empty string is sent as is, not left out.
     */
    fun accessProducts(email: String, CategoryId: String, ItemPopular: String, ItemName: String, ItemGroup: String,
                       DBID: String, SubCategory1: String, SubCategory2: String, SubCategory3: String, SubCategory4: String, ProductFrom: String, ProductTo: String,NewArrival: String, webApiService: ApiServiceInterface): Observable<ProductListResponseModel> {
        return webApiService.accessProducts("Basic API_CREDENTIALS_PLACEHOLDER", email, CategoryId, ItemPopular, ItemName,ItemGroup , DBID, SubCategory1,SubCategory2,SubCategory3,SubCategory4,ProductFrom ,ProductTo , NewArrival)
    }

    /**
     * Takes the same thirteen parameters as accessProducts and forwards them in the same order.
     * Only the interface method differs: accessfrequetProducts.
     */
    fun accessProductsfrequent(email: String, CategoryId: String, ItemPopular: String, ItemName: String, ItemGroup: String,
                       DBID: String, SubCategory1: String, SubCategory2: String, SubCategory3: String, SubCategory4: String, ProductFrom: String, ProductTo: String,NewArrival: String, webApiService: ApiServiceInterface): Observable<ProductListResponseModel> {
        return webApiService.accessfrequetProducts("Basic API_CREDENTIALS_PLACEHOLDER", email, CategoryId, ItemPopular, ItemName,ItemGroup , DBID, SubCategory1,SubCategory2,SubCategory3,SubCategory4,ProductFrom ,ProductTo , NewArrival)
    }

    fun accessGreatDeals(email: String, webApiService: ApiServiceInterface): Observable<ProductListResponseModel> {
        return webApiService.accessGreatDeals("Basic API_CREDENTIALS_PLACEHOLDER", email)
    }

    /**
     * Returns the same ProductListResponseModel as the product list calls, narrowed by DBID and
     * ItemCode.
     */
    fun accessProductImages(email: String, DBID: String, ItemCode: String, webApiService: ApiServiceInterface): Observable<ProductListResponseModel> {
        return webApiService.accessProductImages("Basic API_CREDENTIALS_PLACEHOLDER", email, DBID, ItemCode)
    }

    /**
     * Its result type ComplaintsListModel comes from the viewmodel package, unlike the other
     * result types, which come from the model package.
     */
    fun accessComplaints(UserName: String, callId: String, webApiService: ApiServiceInterface): Observable<ComplaintsListModel> {
        return webApiService.accessComplaints("Basic API_CREDENTIALS_PLACEHOLDER", UserName, callId)
    }


    fun accessCategories(email: String,brand_id: String, webApiService: ApiServiceInterface): Observable<ProductCategoriesModel> {
        return webApiService.accessCategories("Basic API_CREDENTIALS_PLACEHOLDER", email,brand_id)
    }
    /**
     * Takes no user or credential string, so every caller sends the same request.
     */
    fun getBannerImages( webApiService: ApiServiceInterface): Observable<ArrayList<BannerModel>> {
        return webApiService.getBannerImages()
    }

    /**
     * ColumnNo, Category and ItmsGrpCod come before the four sub-category levels, matching the
     * interface order. Each level must be passed as a string even when it is not being filtered
     * on.
     */
    fun accessSubCategories(email: String, ColumnNo: String, Category: String, ItmsGrpCod: String,
                            SubCategory1: String, SubCategory2: String, SubCategory3: String,
                            SubCategory4: String, webApiService: ApiServiceInterface): Observable<ProductSubCategoriesModel> {
        return webApiService.accessSubCategories("Basic API_CREDENTIALS_PLACEHOLDER", email, ColumnNo, Category,ItmsGrpCod
        ,SubCategory1,
            SubCategory2,
            SubCategory3,
            SubCategory4)
    }

    fun accessCategoryItems(email: String, Category: String, DBID: String, webApiService: ApiServiceInterface): Observable<CategoryItemsModel> {
        return webApiService.accessCategoryItems("Basic API_CREDENTIALS_PLACEHOLDER", email, Category, DBID)
    }

    /**
     * This function takes DBID before itemCode but forwards itemCode before DBID. Callers follow
     * this signature, and the reordering happens here.
     */
    fun accessOffers(email: String, DBID: String, itemCode: String, webApiService: ApiServiceInterface): Observable<OffersModel> {
        return webApiService.accessOffers("Basic API_CREDENTIALS_PLACEHOLDER", email, itemCode, DBID)
    }

    /**
     * AddressId, Key and DBID are forwarded in the order received, after the email.
     */
    fun accessCustomerAddress(email: String, AddressId: String, Key: String, DBID: String, webApiService: ApiServiceInterface): Observable<CustomerAddressModel> {
        return webApiService.accessCustomerAddress("Basic API_CREDENTIALS_PLACEHOLDER", email, AddressId, Key ,DBID)
    }

    /**
     * Returns ClosedOrdersModel, the same type as accessClosedOrders, so one response type serves
     * both lists. Only the interface method differs.
     */
    fun accessOpenOrders(email: String, webApiService: ApiServiceInterface): Observable<ClosedOrdersModel> {
        return webApiService.accessOpenOrders("Basic API_CREDENTIALS_PLACEHOLDER", email)
    }

    fun accessClosedOrders(email: String, webApiService: ApiServiceInterface): Observable<ClosedOrdersModel> {
        return webApiService.accessClosedOrders("Basic API_CREDENTIALS_PLACEHOLDER", email)
    }

    /**
     * The order detail, delivery date and invoice calls all take email, DBID and DocEntry in that
     * order. They differ only in interface method and result type.
     */
    fun accessOrderDetail(email: String,DBID: String,DocEntry: String,webApiService: ApiServiceInterface): Observable<OrderDetailModel> {
        return webApiService.accessOrderDetail("Basic API_CREDENTIALS_PLACEHOLDER", email,DBID,DocEntry)
    }

    fun accessGetDeliveryDateDetails(email: String,DBID: String,DocEntry: String,webApiService: ApiServiceInterface): Observable<GetDeliveryResponseModel> {
        return webApiService.accessGetDeliveryDateDetails("Basic API_CREDENTIALS_PLACEHOLDER", email,DBID, DocEntry)
    }

    /**
     * Returns ClosedOrders, a single entry type, rather than the ClosedOrdersModel list wrapper
     * used by the order lists.
     */
    fun accessInvoiceDetails(email: String,DBID: String,DocEntry: String,webApiService: ApiServiceInterface): Observable<ClosedOrders> {
        return webApiService.accessInvoiceDetails("Basic API_CREDENTIALS_PLACEHOLDER", email,DBID,DocEntry)
    }

    fun accessNatureOfComplaint(email: String, webApiService: ApiServiceInterface): Observable<NatureOfComplaintResultModel> {
        return webApiService.accessNatureOfComplaint("Basic API_CREDENTIALS_PLACEHOLDER", email)
    }

    /**
     * The request model is forwarded as one object. Its fields are not read or checked here.
     */
    fun postComplaint(postComplaintModel: PostComplaintModel, webApiService: ApiServiceInterface): Observable<PostComplaintOutputModel> {
        return webApiService.postComplaint("Basic API_CREDENTIALS_PLACEHOLDER", postComplaintModel)
    }

    /**
     * Returns PostSalesResultModel, the same result type as postSalesOrder.
     */
    fun updateOrder(updateOrderModel: UpdateOrderModel, webApiService: ApiServiceInterface): Observable<PostSalesResultModel> {
        return webApiService.updateOrder("Basic API_CREDENTIALS_PLACEHOLDER", updateOrderModel)
    }

    /**
     * Takes a CancelInvoiceModel and returns only a CommonResponseModel.
     */
    fun cancelOrder(cancelInvoiceModel: CancelInvoiceModel, webApiService: ApiServiceInterface): Observable<CommonResponseModel> {
        return webApiService.cancelOrder("Basic API_CREDENTIALS_PLACEHOLDER", cancelInvoiceModel)
    }

    fun postOrderPayment(postOrderPaymentModel: PostOrderPaymentModel, webApiService: ApiServiceInterface): Observable<PostOrderPaymentOutputModel> {
        return webApiService.postOrderPayment("Basic API_CREDENTIALS_PLACEHOLDER", postOrderPaymentModel)
    }

    /**
     * Takes DocEntry before DBID, the reverse of the order detail calls, and forwards them in that
     * order. Returns OpenOrdersModel.
     */
    fun accessOrderPaymentDetails(UserName: String, DocEntry: String, DBID: String, webApiService: ApiServiceInterface): Observable<OpenOrdersModel> {
        return webApiService.accessOrderPaymentDetails("Basic API_CREDENTIALS_PLACEHOLDER", UserName, DocEntry, DBID)
    }

    /**
     * postInvoicePayment and completeOrderPayment take the same PostInvoicePaymentModel and return
     * the same output type. They differ only in which interface method receives the model.
     */
    fun postInvoicePayment(postInvoicePaymentModel: PostInvoicePaymentModel, webApiService: ApiServiceInterface): Observable<PostOrderPaymentOutputModel> {
        return webApiService.postInvoicePayment("Basic API_CREDENTIALS_PLACEHOLDER", postInvoicePaymentModel)
    }
    fun completeOrderPayment(postInvoicePaymentModel: PostInvoicePaymentModel, webApiService: ApiServiceInterface): Observable<PostOrderPaymentOutputModel> {
        return webApiService.completeOrderPayment("Basic API_CREDENTIALS_PLACEHOLDER", postInvoicePaymentModel)
    }

    /**
     * file is nullable and is passed on as is, so a null body reaches the interface unchanged.
     * Neither name nor file is preceded by a credential string.
     */
    fun uploadImage(name: String, file: RequestBody?, webApiService: ApiServiceInterface): Observable<ResponseBody> {
        return webApiService.uploadImage(name, file)
    }

    fun accessCustomerWalletBalance(email: String, webApiService: ApiServiceInterface): Observable<WalletBalanceModel> {
        return webApiService.accessCustomerWalletBalance("Basic API_CREDENTIALS_PLACEHOLDER", email)
    }
    /**
     * Like accessCustomerWalletBalance, it sends only the email after the credential string but
     * returns the transaction history type.
     */
    fun accessCustomerWalletHistory(email: String, webApiService: ApiServiceInterface): Observable<WalletTransactionHistoryModel> {
        return webApiService.accessCustomerWalletHistory("Basic API_CREDENTIALS_PLACEHOLDER", email)
    }

    /**
     * Returns a list of NotificationsModel. DocEntry, DBID and DocType are forwarded after the
     * email in that order.
     */
    fun accessNotifications(email: String, DocEntry: String, DBID: String, DocType: String, webApiService: ApiServiceInterface): Observable<ArrayList<NotificationsModel>> {
        return webApiService.accessNotifications("Basic API_CREDENTIALS_PLACEHOLDER", email, DocEntry, DBID, DocType)
    }

    fun postSalesOrder(postSalesOrderModel: PostSalesOrderModel, webApiService: ApiServiceInterface): Observable<PostSalesResultModel> {
        return webApiService.postSalesOrder("Basic API_CREDENTIALS_PLACEHOLDER", postSalesOrderModel)
    }

    /**
     * The read-state request is built by the caller as a ReadNotificationModel and forwarded
     * unchanged.
     */
    fun readNotification(readNotificationModel: ReadNotificationModel, webApiService: ApiServiceInterface): Observable<CommonResponseModel> {
        return webApiService.readNotification("Basic API_CREDENTIALS_PLACEHOLDER", readNotificationModel)
    }

    /**
     * Returns a list rather than a single CommonResponseModel. The four contact fields are
     * forwarded in order with no validation.
     */
    fun contactUsRequest(Name: String, Email: String, Phone: String, Description: String, webApiService: ApiServiceInterface): Observable<ArrayList<CommonResponseModel>> {
        return webApiService.contactUsRequest("Basic API_CREDENTIALS_PLACEHOLDER", Name, Email, Phone, Description)
    }

    /**
     * FromDate and ToDate are plain strings, so the caller sets their format. Nothing here checks
     * that FromDate comes before ToDate.
     */
    fun accessAccountStatement(UserName: String, DBID: String, FromDate: String, ToDate: String, webApiService: ApiServiceInterface): Observable<WalletStatementModel> {
        return webApiService.accessAccountStatement("Basic API_CREDENTIALS_PLACEHOLDER", UserName, DBID, FromDate, ToDate)
    }

    /**
     * url is forwarded as an ordinary argument right after the credential string, followed by
     * DocumentType, DocEntry and DBID.
     */
    fun accessAccountStatementUrl(url: String, DocumentType: String, DocEntry: String, DBID: String, webApiService: ApiServiceInterface): Observable<PdfResponseModel> {
        return webApiService.accessAccountStatementUrl("Basic API_CREDENTIALS_PLACEHOLDER", url, DocumentType, DocEntry, DBID)
    }

    /**
     * Sends user name, device id, version and device type with no credential string, unlike
     * updateDeviceToken, which adds it.
     */
    fun attachDeviceDetails(UserName: String,DeviceId: String,Version: String,DeviceType: String,webApiService: ApiServiceInterface): Observable<AttachModel> {
        return webApiService.attachDeviceDetails(UserName,DeviceId, Version, DeviceType)
    }
}
