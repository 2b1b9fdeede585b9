// Stand-in for the AMoAd SDK (an outside ad SDK that no registry serves): the results of a load.
package com.amoad;

public enum AdResult {
    Success,
    Empty,
    Failure
}
