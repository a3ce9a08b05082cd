package c.d.a.a.d.n.t;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

/**
 * Library shim: AbstractSafeParcelable under its shrunk name.
 */
public abstract class a_2 extends AbstractSafeParcelable {
}
