/*
 * Shows a single image loaded from the local file path in the "imagePath" intent extra and logs
 * that path. When the extra is missing or empty, the image view stays blank.
 */
package com.lorvitor.uniplugin.wmarkcamera.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorvitor.uniplugin.wmarkcamera.R;

import java.io.File;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ImageView imageView = findViewById(R.id.test_img);
        String path = getIntent().getStringExtra("imagePath");
        Log.d("TestActivity","imagePath=="+path);
        if (!TextUtils.isEmpty(path)){
            // Uri.fromFile builds a file URI, so the extra must be a filesystem path, not a
            // content URI.
            imageView.setImageURI(Uri.fromFile(new File(path)));
        }
    }
}
