package c.c.a.a.d;

/**
 * Chart stand-in (MPAndroidChart is not served here): one pie slice, its value and label.
 */
public class h {
    public final float value;
    public final String label;

    public h(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
