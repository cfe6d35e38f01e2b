package com.pelviria.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.pelviria.R;
import com.pelviria.util.StringUtil;

/**
 * Shows one image full screen: the local file of the "localpath" extra when one is given (as the
 * chat list does), else the "url" extra.
 */
public class ActivityViewImage extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_view_image);

        ImageView ivImage = (ImageView) findViewById(R.id.ivImage);
        String localPath = getIntent().getStringExtra("localpath");
        String url = getIntent().getStringExtra("url");
        if (!StringUtil.isNullOrEmpty(localPath)) {
            ivImage.setImageBitmap(BitmapFactory.decodeFile(localPath));
        } else {
            Glide.with(this)
                    .load(url)
                    .placeholder(R.drawable.default_photo)
                    .into(ivImage);
        }
    }
}
