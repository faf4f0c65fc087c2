/*
 * Shows an HTML page bundled in the app's assets in a WebView, and closes the screen when the
 * return image is tapped.
 */
package com.by.happydogup.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;

public class DocumentActivity extends AppCompatActivity {


    @BindView(R.id.wvDocument)
    WebView mWebDocument;
    @BindView(R.id.music_return)
    ImageView mMusicReturn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document);
        ButterKnife.bind(this);
        mWebDocument.loadUrl("file:///android_asset/web/110712291744/index.html");
    }

    @OnClick({R.id.music_return, R.id.wvDocument})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.music_return:
                finish();
                break;
            // A click on the WebView lands in this empty case, so it has no effect.
            case R.id.wvDocument:
                break;
        }
    }
}
