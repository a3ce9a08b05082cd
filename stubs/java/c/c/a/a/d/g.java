package c.c.a.a.d;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in: a pie data set. a holds the slice colours, o the value text size, y where the
 * values stand, and c(colour) sets the value text colour.
 */
public class g {
    public enum a_2 { INSIDE_SLICE, OUTSIDE_SLICE }

    public final List<h> entries;
    public final String label;
    public List<Integer> a = new ArrayList<>();
    public float o = 12f;
    public a_2 y = a_2.INSIDE_SLICE;
    public int valueTextColor = Color.BLACK;

    public g(List<h> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void c(int colour) {
        valueTextColor = colour;
    }
}
