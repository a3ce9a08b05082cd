/*
 * Sends one Bundle through a parcel; BundleCreator, set as CREATOR, rebuilds the wrapper from what
 * writeToParcel writes.
 */
package app.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import c.d.a.a.d.n.o;

/**
 * Parcelable holder for a {@link Bundle}, written as field 2.
 */
public final class ParcelableBundle extends c.d.a.a.d.n.t.a_2 {
  public static final Parcelable.Creator<ParcelableBundle> CREATOR = new BundleCreator();

  public Bundle bundle;

  public ParcelableBundle(Bundle bundle) {
    super();
    this.bundle = bundle;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // The value o.a returns here must be the one handed to o.k after the field is written.
    int headerStart = o.a(dest);
    o.a(dest, 2, bundle, false);
    o.k(dest, headerStart);
  }
}
