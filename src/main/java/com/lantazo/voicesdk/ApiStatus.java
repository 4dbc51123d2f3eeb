package com.lantazo.voicesdk;

/**
 * Status returned by the native call SDK's request methods.
 */
public class ApiStatus {
}
