package com.calneno.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.braladex.extension.loadImage
import com.calneno.model.BannerModel
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The home banner pager: one SimpleDraweeView page per banner; a tap reports the page and its banner
 * to the listener.
 */
class HomebannerAdapter(
    var context: Context,
    var banners: ArrayList<BannerModel>,
    var onClickGalleryListener: OnClickGalleryListener
) : PagerAdapter() {

    interface OnClickGalleryListener {
        fun onClickImage(position: Int, bannerModel: BannerModel)
    }

    override fun getCount(): Int = banners.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = SimpleDraweeView(context)
        image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        image.loadImage(banners[position].BannerURL)
        image.setOnClickListener { onClickGalleryListener.onClickImage(position, banners[position]) }
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
