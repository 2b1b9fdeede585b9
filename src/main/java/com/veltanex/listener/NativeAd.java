/*
 * A marker type for a native ad, with no methods of its own.
 */
package com.veltanex.listener;

public interface NativeAd {
}
