// Stand-in for the ad SDK's player time update event.
package com.facebook.ads.internal.view.i.b;

public class o {
}
