package com.alvovel.Other;

import android.support.v7.app.AppCompatActivity;

/**
 * Stand-in for the app's sign-in screen, which the app opens when the server ends the session.
 * Sign-in itself is not part of this project: this is a plain, empty activity.
 */
public class LoginActivity extends AppCompatActivity {
}
