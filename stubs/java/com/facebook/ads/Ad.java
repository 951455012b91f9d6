// Stand-in for the Facebook Audience Network SDK's Ad (com.facebook.ads): any ad.
package com.facebook.ads;

public interface Ad {
}
