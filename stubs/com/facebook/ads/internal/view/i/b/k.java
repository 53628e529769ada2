// Stand-in for the ad SDK's player play event.
package com.facebook.ads.internal.view.i.b;

public class k {
}
