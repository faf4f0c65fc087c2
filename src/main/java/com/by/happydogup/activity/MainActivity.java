package com.by.happydogup.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.by.happydogup.R;

/**
 * The launcher: one button for each top-level screen.
 */
public class MainActivity extends AppCompatActivity {

    private static final int[] TITLES = {
            R.string.menu_feed,
            R.string.menu_document,
    };
    private static final Class<?>[] SCREENS = {
            FeedActivity.class,
            DocumentActivity.class,
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        try {
            BaseApplication.getInstance().setVersion(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        LinearLayout menu = findViewById(R.id.main_menu);
        for (int i = 0; i < SCREENS.length; i++) {
            Class<?> screen = SCREENS[i];
            Button button = new Button(this);
            button.setText(TITLES[i]);
            button.setOnClickListener(v -> startActivity(new Intent(this, screen)));
            menu.addView(button);
        }
    }
}
