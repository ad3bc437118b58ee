// Stand-in for the Audience Network SDK (an ad service, not rebuilt here): why an ad failed.
package com.facebook.ads;

public class AdError {
}
