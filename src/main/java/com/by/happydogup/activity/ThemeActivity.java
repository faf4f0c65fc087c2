/*
 * Lets the user pick one of two themes and opens ThemeSetActivity with an int extra "theme": 0 for
 * the dog image and 1 for the people image. The return image closes the screen.
 */
package com.by.happydogup.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.by.happydogup.R;

public class ThemeActivity extends BaseActivity {

    @BindView(R.id.img_return_game)
    ImageView mImgReturnGame;
    @BindView(R.id.imgDogTheme)
    ImageView mImgDogTheme;
    @BindView(R.id.imgPeopleTheme)
    ImageView mImgPeopleTheme;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);
        ButterKnife.bind(this);

    }

    @OnClick({R.id.img_return_game, R.id.imgDogTheme, R.id.imgPeopleTheme})
    public void onViewClicked(View view) {
        // ThemeSetActivity reads "theme" with a default of 0, so only the people image's value
        // changes what it sees. On a return tap this Intent is built but never started.
        Intent intent = new Intent(this, ThemeSetActivity.class);
        switch (view.getId()) {
            case R.id.img_return_game:
                finish();
                break;
            case R.id.imgDogTheme:
                intent.putExtra("theme", 0);
                startActivity(intent);
                break;
            case R.id.imgPeopleTheme:
                intent.putExtra("theme", 1);
                startActivity(intent);
                break;
        }
    }
}
