/*
 * Checks that the first child of MainActivity's content layout is a text view reading "Sari
 * Supplier".
 */
package com.solbenix.sari.supplier;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

/** The main screen. */
public class MainActivityTest extends AppTest {

    @Test
    public void showsActivityMain() {
        MainActivity main = start(MainActivity.class);
        ViewGroup layout = (ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Sari Supplier", ((TextView) layout.getChildAt(0)).getText().toString());
    }
}
