// Stand-in for the Vungle video-ad SDK's EventListener (com.vungle.publisher).
package com.vungle.publisher;

public interface EventListener {
    void onAdPlayableChanged(boolean isAdPlayable);
}
