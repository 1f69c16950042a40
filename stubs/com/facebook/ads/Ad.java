// Stand-in for the Facebook Audience Network SDK (ad network not available here): an ad.
package com.facebook.ads;

public interface Ad {
  void destroy();
}
