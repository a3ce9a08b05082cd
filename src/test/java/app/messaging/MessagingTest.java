/*
 * Checks that a ParcelableBundle written to a Parcel comes back through its CREATOR with the same
 * bundle. It also checks that a hand-built safe-parcel object yields only field 2 as the bundle
 * and skips fields 1 and 3, and that a missing field 2 gives null. Finally it checks that the
 * fallback channel label id in FcmResources names the resource of that name, whose text is
 * "Notifications".
 */
package app.messaging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Parcelling a message bundle, and the fallback channel label. */
@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    static ParcelableBundle readBack(Parcel parcel) {
        // Writing leaves the position at the end of the data, so it is set back to 0 before the
        // creator reads.
        parcel.setDataPosition(0);
        return (ParcelableBundle) ParcelableBundle.CREATOR.createFromParcel(parcel);
    }

    @Test
    public void bundleComesBackThroughCreator() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "New order");
        bundle.putInt("order_id", 7);
        Parcel parcel = Parcel.obtain();
        new ParcelableBundle(bundle).writeToParcel(parcel, 0);
        Bundle back = readBack(parcel).bundle;
        assertEquals("New order", back.getString("title"));
        assertEquals(7, back.getInt("order_id"));
    }

    @Test
    public void otherFieldsAreSkippedAndNoFieldTwoGivesNull() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Query");
        Parcel parcel = Parcel.obtain();
        // beginObjectHeader returns the header's position, which finishObjectHeader needs in order
        // to fill in the object's length once the fields are written.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeString(parcel, 1, "ignored", false);
        SafeParcelWriter.writeBundle(parcel, 2, bundle, false);
        SafeParcelWriter.writeInt(parcel, 3, 42);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        assertEquals("Query", readBack(parcel).bundle.getString("title"));

        // This parcel holds only field 3, so the reader finds no bundle field.
        Parcel empty = Parcel.obtain();
        start = SafeParcelWriter.beginObjectHeader(empty);
        SafeParcelWriter.writeInt(empty, 3, 42);
        SafeParcelWriter.finishObjectHeader(empty, start);
        assertNull(readBack(empty).bundle);
    }

    @Test
    public void fallbackChannelLabelIdResolvesToItsString() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("fcm_fallback_notification_channel_label",
                context.getResources().getResourceEntryName(FcmResources.fcm_fallback_notification_channel_label));
        assertEquals("Notifications", context.getString(FcmResources.fcm_fallback_notification_channel_label));
    }
}
