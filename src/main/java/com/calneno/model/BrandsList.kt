/*
 * Holds one brand or item record, mostly as nullable strings plus a few nullable doubles, and
 * passes it between Android components through Parcelable. writeToParcel emits the fields in a
 * fixed sequence, and the Parcel constructor reads them back in that same sequence. The two lists
 * must stay aligned whenever a field is added, removed or reordered.
 */
package com.calneno.model

import android.os.Parcel
import android.os.Parcelable

class BrandsList() : Parcelable {
  /**
   * The first four fields are non-null and start as an empty string; every other field starts as
   * null.
   */
  var BrandId: String = ""
  var BrandName: String = ""
  var DBID: String = ""
  var ImageUrl: String = ""
  var AltUOM: String? = null
  var Content: String? = null
  var ItemCode: String? = null
  var ItemGroup: String? = null
  var ItemName: String? = null
  var ItemPopular: String? = null
  /**
   * The numeric fields are Double? so that an absent value stays distinct from zero through
   * parceling.
   */
  var Price: Double? = null
  var BWeight1: String? = null
  var Percentage: Double? = null
  var Amount: Double? = null
  var DiscountPercent: String? = null
  var DiscountAmount: String? = null
  var SlpCode: String? = null
  var PriceDisplay: String? = null
  var CreateDate: String? = null
  var SubCategory1: String? = null
  var SubCategory2: String? = null
  var SubCategory3: String? = null
  var SubCategory4: String? = null
  var LineNum: String? = null
  var TaxCode: String? = null
  var UOM: String? = null
  var Quantity: String? = null
  var isSelected: String? = null
  var ChnLength: Double? = null
  var ChnHeight: Double? = null
  var TaxRate: Double? = null

    /**
     * Reads values in exactly the order writeToParcel wrote them, because a mismatch shifts every
     * later field. A null read for any of the four non-null strings becomes an empty string.
     */
    constructor(parcel: Parcel) : this() {
      BrandId = parcel.readString() ?: ""
      BrandName = parcel.readString() ?: ""
      DBID = parcel.readString() ?: ""
      ImageUrl = parcel.readString() ?: ""
      AltUOM = parcel.readString()
      Content = parcel.readString()
      ItemCode = parcel.readString()
      ItemGroup = parcel.readString()
      ItemName = parcel.readString()
      ItemPopular = parcel.readString()
      // readValue returns whatever writeValue stored, including null, and the safe cast turns any
      // non-Double value into null instead of throwing.
      Price = parcel.readValue(Double::class.java.classLoader) as? Double
      BWeight1 = parcel.readString()
      Percentage = parcel.readValue(Double::class.java.classLoader) as? Double
      Amount = parcel.readValue(Double::class.java.classLoader) as? Double
      DiscountPercent = parcel.readString()
      DiscountAmount = parcel.readString()
      SlpCode = parcel.readString()
      PriceDisplay = parcel.readString()
      CreateDate = parcel.readString()
      SubCategory1 = parcel.readString()
      SubCategory2 = parcel.readString()
      SubCategory3 = parcel.readString()
      SubCategory4 = parcel.readString()
      LineNum = parcel.readString()
      TaxCode = parcel.readString()
      UOM = parcel.readString()
      Quantity = parcel.readString()
      isSelected = parcel.readString()
      ChnLength = parcel.readValue(Double::class.java.classLoader) as? Double
      ChnHeight = parcel.readValue(Double::class.java.classLoader) as? Double
      TaxRate = parcel.readValue(Double::class.java.classLoader) as? Double
    }

    /**
     * The doubles go through writeValue, which records a type marker so that null can be restored
     * on reading.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(BrandId)
        parcel.writeString(BrandName)
        parcel.writeString(DBID)
        parcel.writeString(ImageUrl)
        parcel.writeString(AltUOM)
        parcel.writeString(Content)
        parcel.writeString(ItemCode)
        parcel.writeString(ItemGroup)
        parcel.writeString(ItemName)
        parcel.writeString(ItemPopular)
        parcel.writeValue(Price)
        parcel.writeString(BWeight1)
        parcel.writeValue(Percentage)
        parcel.writeValue(Amount)
        parcel.writeString(DiscountPercent)
        parcel.writeString(DiscountAmount)
        parcel.writeString(SlpCode)
        parcel.writeString(PriceDisplay)
        parcel.writeString(CreateDate)
        parcel.writeString(SubCategory1)
        parcel.writeString(SubCategory2)
        parcel.writeString(SubCategory3)
        parcel.writeString(SubCategory4)
        parcel.writeString(LineNum)
        parcel.writeString(TaxCode)
        parcel.writeString(UOM)
        parcel.writeString(Quantity)
        parcel.writeString(isSelected)
        parcel.writeValue(ChnLength)
        parcel.writeValue(ChnHeight)
        parcel.writeValue(TaxRate)
    }

    /**
     * Zero means the parcel carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android rebuilds Parcelable objects through a static field named CREATOR, which this named
     * companion object provides.
     */
    companion object CREATOR : Parcelable.Creator<BrandsList> {
        override fun createFromParcel(parcel: Parcel): BrandsList {
            return BrandsList(parcel)
        }

        /**
         * Returns an array of the requested size filled with nulls, for the framework to populate.
         */
        override fun newArray(size: Int): Array<BrandsList?> {
            return arrayOfNulls(size)
        }
    }
}
