package com.zendatro.egazeti.images;

/**
 * UserProfileActivity keeps one of these; it only constructs it and calls nothing on it.
 */
public class MunImageEncoder {
}
