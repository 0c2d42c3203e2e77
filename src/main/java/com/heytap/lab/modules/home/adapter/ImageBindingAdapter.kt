/*
 * Data-binding adapter that loads an image URL into an ImageView with Glide, optionally in
 * grayscale. The same home card placeholder is shown while loading and on failure.
 */
package com.heytap.lab.modules.home.adapter

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.heytap.lab.R
import com.heytap.lab.utils.glide.GrayscaleTransformation
import kotlin.jvm.JvmStatic

/**
 * ImageBindingAdapter
 *
 * @PackageName com.heytap.lab.modules.home.adapter
 */
object ImageBindingAdapter {


    /**
     * Binding applies this only when both attributes are set on the view. A null URL starts no
     * request and leaves the current image in place.
     */
    @BindingAdapter("imageUrl", "isGray")
    @JvmStatic
    fun loadImage(imageView: ImageView, imageUrl: String?, isGray: Boolean) {
        imageUrl?.let {
            Glide.with(imageView.context).load(it).apply(
                if (isGray) {
                    RequestOptions.bitmapTransform(GrayscaleTransformation())
                } else {
                    RequestOptions.noTransformation()
                }
            ).placeholder(R.drawable.bg_home_card_place_holder)
                .error(R.drawable.bg_home_card_place_holder)
                .into(imageView)
        }
    }

}
