/*
 * Serves as ParcelableBundle's CREATOR, turning parcel data back into that wrapper and making
 * typed arrays of it.
 */
package app.messaging;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import c.d.a.a.d.n.o;

public final class BundleCreator implements Parcelable.Creator {
  @Override
  public final Object createFromParcel(Parcel source) {
    Bundle bundle = null;
    int end = o.b(source);
    while (source.dataPosition() < end) {
      int header = source.readInt();
      // Only field 2 (the bundle) is read, other fields are skipped
      if ((0xffff & header) != 2) {
        o.i(source, header);
      } else {
        bundle = o.a(source, header);
      }
    }
    o.c(source, end);
    // With no field 2 the wrapper holds null; with several, the last one read wins.
    return new ParcelableBundle(bundle);
  }

  @Override
  public final Object[] newArray(int size) {
    return new ParcelableBundle[size];
  }
}
