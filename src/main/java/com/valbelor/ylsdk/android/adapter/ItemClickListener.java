/*
 * Single-method callback that CommonAdapter subclasses call with the item behind a tapped row.
 */
package com.valbelor.ylsdk.android.adapter;

public interface ItemClickListener<T> {
    void accept(T data);
}
