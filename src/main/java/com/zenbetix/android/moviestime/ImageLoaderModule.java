package com.zenbetix.android.moviestime;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Makes Glide generate its API under the name ImageLoader.
 */
@GlideModule(glideName = "ImageLoader")
public class ImageLoaderModule extends AppGlideModule {
}
