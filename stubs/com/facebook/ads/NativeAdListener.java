// Stand-in for the Facebook Audience Network SDK (ad network not available here): native ad
// callbacks.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
}
