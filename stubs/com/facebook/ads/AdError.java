// Stand-in for the Facebook Audience Network SDK (com.facebook.ads): plain local ads, no network.
package com.facebook.ads;

public class AdError {
}
