// Stand-in for the ad SDK's player pause event.
package com.facebook.ads.internal.view.i.b;

public class i {
}
