// Stand-in for the runtime-permission library's result callback.
package com.valbelor.permission;

public interface Action<T> {
    void onAction(T data);
}
