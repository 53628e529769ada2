// Stand-in for the ad SDK's player completion event.
package com.facebook.ads.internal.view.i.b;

public class c {
}
