/*
 * Declares no methods; it serves only as a type.
 */
package com.quick.easyswipe.callback;

public interface FloatingViewCallback {
}
