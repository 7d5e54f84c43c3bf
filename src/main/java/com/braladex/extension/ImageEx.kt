/*
 * Points a Fresco SimpleDraweeView at a URL string, optionally clearing Fresco's image pipeline
 * caches first.
 */
package com.braladex.extension

import android.net.Uri
import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.view.SimpleDraweeView

/**
 * Strings that fail isValidUrl have their spaces encoded as %20 before parsing, and a null or
 * empty url sets an empty URI.
 */
fun SimpleDraweeView.loadImage(url: String?, clearCache:Boolean=false) {
        if (clearCache) Fresco.getImagePipeline().clearCaches()
        if (url!=null && url.length > 0) {
            if (url.isValidUrl()) {
                this.setImageURI(Uri.parse(url),null)
            }
            else {
                this.setImageURI(Uri.parse(url.replace(" ", "%20")),null)
            }
        } else {
            this.setImageURI("",null)
        }
}


/**
 * Has the same body as loadImage, including cache clearing, space encoding and empty-url handling.
 */
fun SimpleDraweeView.loadImageCenter(url: String?, clearCache:Boolean=false) {
    if (clearCache) Fresco.getImagePipeline().clearCaches()
    if (url!=null&&url.length > 0) {
        if (url.isValidUrl()) {
            this.setImageURI(Uri.parse(url),null)
        }
        else {
            this.setImageURI(Uri.parse(url.replace(" ", "%20")),null)
        }
    } else {
        this.setImageURI("",null)
    }
}
