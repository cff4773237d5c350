// Stand-in for Android-Image-Cropper's crop screen (com.theartofdev.edmodo.cropper, not served):
// shows the picked image with its crop frame; the button saves the region and returns its file.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private CropImageView cropView;
    private CropImageView.CropShape shape;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        shape = CropImageView.CropShape.valueOf(intent.getStringExtra(CropImage.EXTRA_SHAPE));
        Bitmap image;
        try {
            InputStream in = getContentResolver().openInputStream(intent.getData());
            try {
                // The whole image is decoded at full size, whereas the library decodes a sampled
                // bitmap to bound its memory.
                image = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            if (image == null) {
                throw new IOException("Not an image: " + intent.getData());
            }
        } catch (Exception e) {
            finishWithError(e);
            return;
        }
        cropView = new CropImageView(this);
        cropView.setImageBitmap(image);
        cropView.setCropShape(shape);
        cropView.setAspectRatio(intent.getIntExtra(CropImage.EXTRA_ASPECT_X, 0),
                intent.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0));
        Button crop = new Button(this);
        crop.setText(android.R.string.ok);
        crop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveCrop();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(cropView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(crop);
        setContentView(layout);
    }

    private void saveCrop() {
        // An oval crop is saved as a PNG with a transparent outside, whereas the library saves a
        // JPEG by default for either shape and leaves an oval result rectangular.
        boolean oval = shape == CropImageView.CropShape.OVAL;
        File file = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + (oval ? ".png" : ".jpg"));
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                cropView.getCroppedImage().compress(oval ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            finishWithError(e);
            return;
        }
        setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        finish();
    }

    private void finishWithError(Exception error) {
        setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent().putExtra(CropImage.EXTRA_ERROR, error));
        finish();
    }
}
