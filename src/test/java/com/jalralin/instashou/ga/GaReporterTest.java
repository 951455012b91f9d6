/*
 * Checks that a save-failure hit from GaReporter reaches the handler registered on VideoEditor as
 * one message with what 12294. The message carries the GAMessage both as obj and in its data
 * bundle, and the hit keeps its category, action, label and kind through a parcel round trip.
 */
package com.jalralin.instashou.ga;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;

import com.jalralin.instashou.common.VideoEditor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaReporterTest {

    @After
    public void clearHandler() {
        // The handler is set through a static call, so it is cleared to keep it from catching
        // later tests' hits.
        VideoEditor.setHandler(null);
    }

    @Test
    public void serviceHitGoesToTheServiceAsMessage12294() {
        final List<Message> received = new ArrayList<Message>();
        VideoEditor.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copies the message, since the looper recycles the original once handleMessage
                // returns.
                received.add(Message.obtain(msg));
            }
        });
        GaReporter.saveFailed(true);
        // Runs the queued message so the handler has recorded it before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, received.size());
        Message msg = received.get(0);
        assertEquals(12294, msg.what);
        // The service sends msg.obj; the client reads the data bundle after setting the loader.
        msg.getData().setClassLoader(GAMessage.class.getClassLoader());
        GAMessage fromData = msg.getData().getParcelable("KEY_GA_MESSAGE");
        assertEquals(((GAMessage) msg.obj).label, fromData.label);

        // Across processes the hit is parcelled.
        Parcel parcel = Parcel.obtain();
        fromData.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        GAMessage copy = GAMessage.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals("VideoSave/Failed/PendingSave", copy.category + "/" + copy.action + "/" + copy.label);
        assertEquals(GAMessage.KIND_SAVE, copy.kind);
    }
}
