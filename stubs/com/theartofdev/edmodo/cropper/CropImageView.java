// Stand-in for the Android-Image-Cropper library's com.theartofdev.edmodo.cropper.CropImageView (not served):
// only the guideline setting the app passes.
package com.theartofdev.edmodo.cropper;

/**
 * Unlike the library's CropImageView, a FrameLayout, this is no view and cannot be built;
 * Guidelines lacks OFF and ON_TOUCH.
 */
public class CropImageView {
    private CropImageView() {
    }

    public enum Guidelines {
        ON
    }
}
