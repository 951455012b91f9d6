// Stand-in for the Facebook Audience Network SDK's obfuscated ad type (com.facebook.ads.a): the
// same thing as Ad under its obfuscated name.
package com.facebook.ads;

public interface a_2 extends Ad {
}
