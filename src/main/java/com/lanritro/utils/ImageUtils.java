package com.lanritro.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.R;

import java.io.File;

public class ImageUtils {

    public static void setPlaceHolderFresco(SimpleDraweeView simpleDraweeView) {
        GenericDraweeHierarchy genericDraweeHierarchy = simpleDraweeView.getHierarchy();
        genericDraweeHierarchy.setPlaceholderImage(R.drawable.progress_animation, ScalingUtils.ScaleType.CENTER_INSIDE);
    }

    public static void removeCacheForFrescoLib(String imagePath, Activity activity) {
        // Eviction has to use the same Uri form the image was loaded with, so this check matches
        // setImageUriLocalStorage.
        if (Build.VERSION.SDK_INT < 24) {
            Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(imagePath)));
        } else {
            Fresco.getImagePipeline().evictFromMemoryCache(getFileUriForNougat(activity, new File(imagePath)));
        }
        // Both disk caches are cleared under a key made from the raw path string.
        Fresco.getImagePipelineFactory().getMainFileCache().remove(new SimpleCacheKey(imagePath));
        Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(new SimpleCacheKey(imagePath));
    }

    public static Uri setImageUriLocalStorage(String imagePath, Activity activity) {
        return (Build.VERSION.SDK_INT < 24) ? Uri.fromFile(new File(imagePath)) :
                getFileUriForNougat(activity, new File(imagePath));
    }

    public static Uri getFileUriForNougat(Activity activity, File file) {
        // The authority must match a FileProvider the app declares, and the file must lie under
        // one of its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "com.lanritro.driver.provider", file);

        return uri;
    }

    public static Uri setImageUriNetworkUrl(String imageUrl) {
        Uri uri = Uri.parse(imageUrl);

        return uri;

    }
}
