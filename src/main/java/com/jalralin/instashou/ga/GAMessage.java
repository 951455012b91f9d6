package com.jalralin.instashou.ga;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;

import com.jalralin.instashou.InstashotApplication;
import com.jalralin.instashou.common.VideoEditor;
import com.jalralin.util.AnalyticsTracker;

/**
 * One analytics hit recorded in the video service's process. It travels to the client in message
 * 12294 (as msg.obj and under "KEY_GA_MESSAGE" in the data bundle) and is sent from there, or
 * from the service itself when no client is bound.
 */
public final class GAMessage implements Parcelable {

    /** kind: the AnalyticsTracker call the hit goes through. */
    static final int KIND_SAVE = 0;
    static final int KIND_FLOW = 1;

    final int kind;
    final String category;
    final String action;
    final String label;

    GAMessage(int kind, String category, String action, String label) {
        this.kind = kind;
        this.category = category;
        this.action = action;
        this.label = label;
    }

    /**
     * Sends a hit for GaReporter and EditFlowTracker. Only the video service sets VideoEditor's
     * handler, so a set handler means this runs in the service's process: the hit then goes to
     * the service as message 12294, which sends it or hands it to the bound client.
     */
    static void post(int kind, String category, String action, String label) {
        GAMessage gaMessage = new GAMessage(kind, category, action, label);
        Handler handler = VideoEditor.getHandler();
        if (handler != null) {
            Message msg = Message.obtain(handler, 12294);
            msg.obj = gaMessage;
            Bundle data = new Bundle();
            data.putParcelable("KEY_GA_MESSAGE", gaMessage);
            msg.setData(data);
            handler.sendMessage(msg);
        } else {
            gaMessage.send(InstashotApplication.getAppContext());
        }
    }

    public final void send(Context context) {
        if (kind == KIND_FLOW) {
            AnalyticsTracker.trackFlow(context, category, action, label);
        } else {
            AnalyticsTracker.trackSave(context, category, action, label);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(kind);
        dest.writeString(category);
        dest.writeString(action);
        dest.writeString(label);
    }

    public static final Parcelable.Creator<GAMessage> CREATOR = new Parcelable.Creator<GAMessage>() {
        @Override
        public GAMessage createFromParcel(Parcel source) {
            return new GAMessage(source.readInt(), source.readString(), source.readString(), source.readString());
        }

        @Override
        public GAMessage[] newArray(int size) {
            return new GAMessage[size];
        }
    };
}
