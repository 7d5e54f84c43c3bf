package com.calneno.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.braladex.extension.loadImage
import com.facebook.drawee.view.SimpleDraweeView

/** The product image gallery: one SimpleDraweeView page per image URL. */
class ProductInfoGalleryAdapter(var context: Context, var images: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int = images.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val image = SimpleDraweeView(context)
        image.loadImage(images[position])
        container.addView(image)
        return image
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
