package com.calneno.model

/**
 * Only BannerName and BannerURL are non-null; the other five may be null.
 */
class BannerModel(val BannerName: String,val BannerURL: String,val BrandId: String?,val CategoryId : String?,val DBID: String?,val ItemName: String?,val Link: String?)
