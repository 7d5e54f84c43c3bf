package com.calneno.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A catalogue product, as the backend's ItemsList sends it and as the cart stores it.
 * Java, so that Kotlin callers may use both its properties (itemCode, price, uom, ...) and its
 * getters; the public fields carry the JSON names.
 */
public class Products implements Parcelable, Serializable {
    public String AltUOM;
    public String Content;
    public String DBID;
    public String ImageUrl;
    public String ItemCode;
    public String ItemGroup;
    public String ItemName;
    public String ItemPopular;
    public Double Price;
    public String BWeight1;
    public Double Percentage;
    public Double Amount;
    public String DiscountPercent;
    public String DiscountAmount;
    public String SlpCode;
    public String PriceDisplay;
    public String CreateDate;
    public String SubCategory1;
    public String SubCategory2;
    public String SubCategory3;
    public String SubCategory4;
    public String LineNum;
    public String TaxCode;
    public String UOM;
    public Double Quantity;
    public Boolean Selected;
    public Double chnLength;
    public Double chnHeight;
    public Double TaxRate;

    public Products() {
    }

    public Products(String AltUOM, String Content, String DBID, String ImageUrl, String ItemCode, String ItemGroup, String ItemName, String ItemPopular, Double Price, String BWeight1, Double Percentage, Double Amount, String DiscountPercent, String DiscountAmount, String SlpCode, String PriceDisplay, String CreateDate, String SubCategory1, String SubCategory2, String SubCategory3, String SubCategory4, String LineNum, String TaxCode, String UOM, Double Quantity, Boolean Selected, Double chnLength, Double chnHeight, Double TaxRate) {
        this.AltUOM = AltUOM;
        this.Content = Content;
        this.DBID = DBID;
        this.ImageUrl = ImageUrl;
        this.ItemCode = ItemCode;
        this.ItemGroup = ItemGroup;
        this.ItemName = ItemName;
        this.ItemPopular = ItemPopular;
        this.Price = Price;
        this.BWeight1 = BWeight1;
        this.Percentage = Percentage;
        this.Amount = Amount;
        this.DiscountPercent = DiscountPercent;
        this.DiscountAmount = DiscountAmount;
        this.SlpCode = SlpCode;
        this.PriceDisplay = PriceDisplay;
        this.CreateDate = CreateDate;
        this.SubCategory1 = SubCategory1;
        this.SubCategory2 = SubCategory2;
        this.SubCategory3 = SubCategory3;
        this.SubCategory4 = SubCategory4;
        this.LineNum = LineNum;
        this.TaxCode = TaxCode;
        this.UOM = UOM;
        this.Quantity = Quantity;
        this.Selected = Selected;
        this.chnLength = chnLength;
        this.chnHeight = chnHeight;
        this.TaxRate = TaxRate;
    }

    protected Products(Parcel in) {
        AltUOM = in.readString();
        Content = in.readString();
        DBID = in.readString();
        ImageUrl = in.readString();
        ItemCode = in.readString();
        ItemGroup = in.readString();
        ItemName = in.readString();
        ItemPopular = in.readString();
        Price = (Double) in.readValue(Double.class.getClassLoader());
        BWeight1 = in.readString();
        Percentage = (Double) in.readValue(Double.class.getClassLoader());
        Amount = (Double) in.readValue(Double.class.getClassLoader());
        DiscountPercent = in.readString();
        DiscountAmount = in.readString();
        SlpCode = in.readString();
        PriceDisplay = in.readString();
        CreateDate = in.readString();
        SubCategory1 = in.readString();
        SubCategory2 = in.readString();
        SubCategory3 = in.readString();
        SubCategory4 = in.readString();
        LineNum = in.readString();
        TaxCode = in.readString();
        UOM = in.readString();
        Quantity = (Double) in.readValue(Double.class.getClassLoader());
        Selected = (Boolean) in.readValue(Boolean.class.getClassLoader());
        chnLength = (Double) in.readValue(Double.class.getClassLoader());
        chnHeight = (Double) in.readValue(Double.class.getClassLoader());
        TaxRate = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AltUOM);
        dest.writeString(Content);
        dest.writeString(DBID);
        dest.writeString(ImageUrl);
        dest.writeString(ItemCode);
        dest.writeString(ItemGroup);
        dest.writeString(ItemName);
        dest.writeString(ItemPopular);
        dest.writeValue(Price);
        dest.writeString(BWeight1);
        dest.writeValue(Percentage);
        dest.writeValue(Amount);
        dest.writeString(DiscountPercent);
        dest.writeString(DiscountAmount);
        dest.writeString(SlpCode);
        dest.writeString(PriceDisplay);
        dest.writeString(CreateDate);
        dest.writeString(SubCategory1);
        dest.writeString(SubCategory2);
        dest.writeString(SubCategory3);
        dest.writeString(SubCategory4);
        dest.writeString(LineNum);
        dest.writeString(TaxCode);
        dest.writeString(UOM);
        dest.writeValue(Quantity);
        dest.writeValue(Selected);
        dest.writeValue(chnLength);
        dest.writeValue(chnHeight);
        dest.writeValue(TaxRate);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Products> CREATOR = new Creator<Products>() {
        @Override
        public Products createFromParcel(Parcel in) {
            return new Products(in);
        }

        @Override
        public Products[] newArray(int size) {
            return new Products[size];
        }
    };

    public String getAltUOM() {
        return AltUOM;
    }

    public void setAltUOM(String AltUOM) {
        this.AltUOM = AltUOM;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String Content) {
        this.Content = Content;
    }

    public String getDBID() {
        return DBID;
    }

    public void setDBID(String DBID) {
        this.DBID = DBID;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public void setImageUrl(String ImageUrl) {
        this.ImageUrl = ImageUrl;
    }

    public String getItemCode() {
        return ItemCode;
    }

    public void setItemCode(String ItemCode) {
        this.ItemCode = ItemCode;
    }

    public String getItemGroup() {
        return ItemGroup;
    }

    public void setItemGroup(String ItemGroup) {
        this.ItemGroup = ItemGroup;
    }

    public String getItemName() {
        return ItemName;
    }

    public void setItemName(String ItemName) {
        this.ItemName = ItemName;
    }

    public String getItemPopular() {
        return ItemPopular;
    }

    public void setItemPopular(String ItemPopular) {
        this.ItemPopular = ItemPopular;
    }

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double Price) {
        this.Price = Price;
    }

    public String getBWeight1() {
        return BWeight1;
    }

    public void setBWeight1(String BWeight1) {
        this.BWeight1 = BWeight1;
    }

    public Double getPercentage() {
        return Percentage;
    }

    public void setPercentage(Double Percentage) {
        this.Percentage = Percentage;
    }

    public Double getAmount() {
        return Amount;
    }

    public void setAmount(Double Amount) {
        this.Amount = Amount;
    }

    public String getDiscountPercent() {
        return DiscountPercent;
    }

    public void setDiscountPercent(String DiscountPercent) {
        this.DiscountPercent = DiscountPercent;
    }

    public String getDiscountAmount() {
        return DiscountAmount;
    }

    public void setDiscountAmount(String DiscountAmount) {
        this.DiscountAmount = DiscountAmount;
    }

    public String getSlpCode() {
        return SlpCode;
    }

    public void setSlpCode(String SlpCode) {
        this.SlpCode = SlpCode;
    }

    public String getPriceDisplay() {
        return PriceDisplay;
    }

    public void setPriceDisplay(String PriceDisplay) {
        this.PriceDisplay = PriceDisplay;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String CreateDate) {
        this.CreateDate = CreateDate;
    }

    public String getSubCategory1() {
        return SubCategory1;
    }

    public void setSubCategory1(String SubCategory1) {
        this.SubCategory1 = SubCategory1;
    }

    public String getSubCategory2() {
        return SubCategory2;
    }

    public void setSubCategory2(String SubCategory2) {
        this.SubCategory2 = SubCategory2;
    }

    public String getSubCategory3() {
        return SubCategory3;
    }

    public void setSubCategory3(String SubCategory3) {
        this.SubCategory3 = SubCategory3;
    }

    public String getSubCategory4() {
        return SubCategory4;
    }

    public void setSubCategory4(String SubCategory4) {
        this.SubCategory4 = SubCategory4;
    }

    public String getLineNum() {
        return LineNum;
    }

    public void setLineNum(String LineNum) {
        this.LineNum = LineNum;
    }

    public String getTaxCode() {
        return TaxCode;
    }

    public void setTaxCode(String TaxCode) {
        this.TaxCode = TaxCode;
    }

    public String getUOM() {
        return UOM;
    }

    public void setUOM(String UOM) {
        this.UOM = UOM;
    }

    public Double getQuantity() {
        return Quantity;
    }

    public void setQuantity(Double Quantity) {
        this.Quantity = Quantity;
    }

    public Boolean isSelected() {
        return Selected;
    }

    public void setSelected(Boolean Selected) {
        this.Selected = Selected;
    }

    public Double getChnLength() {
        return chnLength;
    }

    public void setChnLength(Double chnLength) {
        this.chnLength = chnLength;
    }

    public Double getChnHeight() {
        return chnHeight;
    }

    public void setChnHeight(Double chnHeight) {
        this.chnHeight = chnHeight;
    }

    public Double getTaxRate() {
        return TaxRate;
    }

    public void setTaxRate(Double TaxRate) {
        this.TaxRate = TaxRate;
    }
}
