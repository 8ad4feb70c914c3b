/*
 * Declares an AppCompatActivity subclass that adds no behaviour of its own.
 */
package com.brivofen.gota;

import android.support.v7.app.AppCompatActivity;

public class NavigationActivity extends AppCompatActivity {
}
