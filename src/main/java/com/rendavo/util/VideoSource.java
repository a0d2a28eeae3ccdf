package com.rendavo.util;

/**
 * Where the live player sends its stream: LOCAL plays on this device, REMOTE on a cast device.
 */
public enum VideoSource {
    LOCAL,
    REMOTE
}
