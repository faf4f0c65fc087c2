/*
 * Shows a picker of content images; tapping one opens InteractiveActivity with an int extra
 * "contentType" that names the chosen kind. The return image closes the screen instead. The
 * constants below are the only values this screen sends, so any screen that reads that extra must
 * use the same numbers.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;

public class TheaterSelectActivity extends AppCompatActivity {

    /**
     * Codes 0 to 4 travel as the "contentType" extra, so changing a value here changes what the
     * receiving screen gets for the same tap.
     */
    public static final int CONTENT_TYPE_POETRY = 0;   //诗词
    public static final int CONTENT_TYPE_FESTIVAL = 1; //节日
    public static final int CONTENT_TYPE_SONG = 2; //歌曲
    public static final int CONTENT_TYPE_TALK = 3; //讲话
    public static final int CONTENT_TYPE_NURSERY_RHYME = 4;//   童谣

    @BindView(R.id.img_return_game)
    ImageView mImgReturnGame;
    @BindView(R.id.ivPoetry)
    ImageView mIvPoetry;
    @BindView(R.id.ivSong)
    ImageView mIvSong;
    @BindView(R.id.ivTalk)
    ImageView mIvTalk;
    @BindView(R.id.ivNurseryRhyme)
    ImageView mIvNurseryRhyme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theater_select);
        ButterKnife.bind(this);
    }

    @OnClick({R.id.img_return_game, R.id.ivPoetry, R.id.ivSong, R.id.ivTalk, R.id.ivNurseryRhyme})
    public void onViewClicked(View view) {
        // One Intent is built before the switch on every tap, but only the content images start
        // it. The return image just finishes this screen, so navigation goes back to whatever
        // launched it.
        Intent intent = new Intent(this, InteractiveActivity.class);
        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
            case R.id.ivPoetry:
                intent.putExtra("contentType", CONTENT_TYPE_POETRY);
                startActivity(intent);
                break;
            case R.id.ivSong:
                intent.putExtra("contentType", CONTENT_TYPE_SONG);
                startActivity(intent);
                break;
            case R.id.ivTalk:
                intent.putExtra("contentType", CONTENT_TYPE_TALK);
                startActivity(intent);
                break;
            case R.id.ivNurseryRhyme:
                intent.putExtra("contentType", CONTENT_TYPE_NURSERY_RHYME);
                startActivity(intent);
                break;
        }
    }
}
