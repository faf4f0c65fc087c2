package com.by.happydogup.activity;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the hub and theme screens.
 */
public class BaseActivity extends AppCompatActivity {
}
