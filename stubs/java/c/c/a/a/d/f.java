package c.c.a.a.d;

/**
 * Chart stand-in: the pie chart's data, one data set.
 */
public class f {
    public final g set;

    public f(g set) {
        this.set = set;
    }
}
