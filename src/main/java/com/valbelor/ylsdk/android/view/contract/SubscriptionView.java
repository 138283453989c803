/*
 * Has exactly the methods of PasswordView under a separate type and declares nothing of its own.
 */
package com.valbelor.ylsdk.android.view.contract;

public interface SubscriptionView extends PasswordView {
}
