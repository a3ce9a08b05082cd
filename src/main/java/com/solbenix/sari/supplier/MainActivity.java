/*
 * Activity that only shows the activity_main layout and holds no state or logic.
 */
package com.solbenix.sari.supplier;

import android.os.Bundle;

import b.a.k.l;

public class MainActivity extends l {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }
}
