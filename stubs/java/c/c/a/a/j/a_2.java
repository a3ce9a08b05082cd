package c.c.a.a.j;

import java.util.ArrayList;
import java.util.List;

/**
 * Chart stand-in: a colour template (a) and a(colours) that gives it as a list.
 */
public class a_2 {
    public static final int[] a = {0xFF2196F3, 0xFF4CAF50, 0xFFFFC107, 0xFFE91E63, 0xFF9C27B0, 0xFF795548};

    public static List<Integer> a(int[] colours) {
        List<Integer> list = new ArrayList<>();
        for (int colour : colours) {
            list.add(colour);
        }
        return list;
    }
}
