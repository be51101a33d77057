// Stand-in for the Android-Image-Cropper library's com.theartofdev.edmodo.cropper.CropImageActivity (not
// served): shows the picture and, on OK, saves its centre cut to the asked aspect ratio to the output Uri.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Unlike the library's activity, where the user drags and resizes a crop window and can rotate or
 * flip the picture, this one shows the picture with only an OK button and no crop handles, so the
 * cut region is never chosen by the user.
 */
public class CropImageActivity extends Activity {
    private Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra(CropImage.EXTRA_TITLE)) {
            setTitle(intent.getStringExtra(CropImage.EXTRA_TITLE));
        }
        try (InputStream in = getContentResolver().openInputStream((Uri) intent.getParcelableExtra(CropImage.EXTRA_SOURCE))) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            bitmap = null;
        }
        if (bitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(bitmap);
        root.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cropAndFinish();
            }
        });
        root.addView(crop);
        setContentView(root);
    }

    private void cropAndFinish() {
        Intent intent = getIntent();
        Bitmap result = bitmap;
        if (intent.getBooleanExtra(CropImage.EXTRA_FIX_ASPECT, false)) {
            int ratioX = intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 1);
            int ratioY = intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 1);
            int width = Math.min(bitmap.getWidth(), bitmap.getHeight() * ratioX / ratioY);
            int height = width * ratioY / ratioX;
            result = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        }
        Uri output = intent.getParcelableExtra(CropImage.EXTRA_OUTPUT);
        if (output == null) {
            output = Uri.fromFile(new File(getCacheDir(), "cropped"));
        }
        String format = intent.getStringExtra(CropImage.EXTRA_FORMAT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            result.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                    intent.getIntExtra(CropImage.EXTRA_QUALITY, 90), out);
        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(CropImage.EXTRA_RESULT, output));
        finish();
    }
}
