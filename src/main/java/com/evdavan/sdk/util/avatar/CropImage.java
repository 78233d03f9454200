/*
 * Runs as a small activity: onCreate decodes the picture, crops it once into the cropped field and
 * builds its view in code, and the save button writes that same bitmap and returns the result. A
 * picture that cannot be decoded cancels at once, before any view is shown.
 */
package com.evdavan.sdk.util.avatar;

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

import com.evdavan.sdk.util.BitmapUtil;

import java.io.FileNotFoundException;

/**
 * 裁剪图片: takes the centred part of "image-path" (a file path or a content URI) in the ratio
 * aspectX:aspectY, scales it to outputX x outputY when "scale" is set, and on 保存 writes it as JPEG
 * to "save-path". The result carries "save-path", and the bitmap as "data" when "return-data" is
 * set.
 */
public class CropImage extends Activity {
    /**
     * Set once in onCreate and read by save, so the saved file and returned bitmap match what was
     * shown.
     */
    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        Bitmap source = decode(extras.getString("image-path"));
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = crop(source, extras);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        ImageView image = new ImageView(this);
        image.setImageBitmap(cropped);
        // Height 0 with weight 1 lets the image take all space left above the button row.
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout buttons = new LinearLayout(this);
        layout.addView(buttons);
        addButton(buttons, "取消", new View.OnClickListener() {
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        addButton(buttons, "保存", new View.OnClickListener() {
            public void onClick(View v) {
                save();
            }
        });
        setContentView(layout);
    }

    private void addButton(LinearLayout parent, String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        // Width 0 with weight 1 splits the row equally between the buttons.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
    }

    private Bitmap decode(String path) {
        if (path == null)
            return null;
        // Plain paths go through BitmapUtil with 640 and 640; content URIs are decoded in full
        // through the content resolver.
        if (!path.startsWith("content:"))
            return BitmapUtil.decodeBitmap(path, 640, 640);
        try {
            return BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.parse(path)));
        } catch (FileNotFoundException e) {
            // A missing content item gives null, which onCreate turns into a cancelled result.
            return null;
        }
    }

    static Bitmap crop(Bitmap source, Bundle extras) {
        int width = source.getWidth(), height = source.getHeight();
        int aspectX = extras.getInt("aspectX"), aspectY = extras.getInt("aspectY");
        // Without a ratio the whole picture is kept.
        if (aspectX > 0 && aspectY > 0) {
            // Cross-multiplying compares the ratios without division. Example: 800x600 at 1:1
            // gives 800 > 600, so width becomes 600 and the crop starts at x 100, y 0.
            if (width * aspectY > height * aspectX)
                width = height * aspectX / aspectY;
            else
                height = width * aspectY / aspectX;
        }
        // Offsets centre the kept part, and integer division rounds down: 600x800 at 16:9 keeps
        // height 337 and starts at y 231.
        Bitmap bitmap = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                width, height);
        int outputX = extras.getInt("outputX"), outputY = extras.getInt("outputY");
        if (extras.getBoolean("scale") && outputX > 0 && outputY > 0)
            bitmap = Bitmap.createScaledBitmap(bitmap, outputX, outputY, true);
        return bitmap;
    }

    private void save() {
        Intent data = new Intent();
        String savePath = getIntent().getStringExtra("save-path");
        BitmapUtil.saveBitmap(cropped, savePath);
        data.putExtra("save-path", savePath);
        if (getIntent().getBooleanExtra("return-data", false))
            data.putExtra("data", cropped);
        setResult(RESULT_OK, data);
        finish();
    }
}
