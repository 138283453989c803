// Stand-in for the channel vendor SDK's sign-in (not rebuilt): signs in a fixed user per
// product and device; tests steer the next login or switch the account.
package com.mfxzxiaomi;

import android.app.Activity;
import android.provider.Settings;

import com.mfxzxiaomi.entity.GameRoleInfo;
import com.mfxzxiaomi.entity.UserInfo;
import com.mfxzxiaomi.notifier.LoginNotifier;
import com.mfxzxiaomi.notifier.LogoutNotifier;
import com.mfxzxiaomi.notifier.SwitchAccountNotifier;

import java.util.UUID;

public class User {
    private static final User INSTANCE = new User();

    /** Set by a test: the next login reports a cancel. Cleared when used. */
    public static boolean nextLoginCancel;
    /** Set by a test: the next login fails with this message. Cleared when used. */
    public static String nextLoginError;
    /** Set by a test: the next logout fails with this message. Cleared when used. */
    public static String nextLogoutError;
    /** Set by a test: the real name and age the vendor reports for its user, as after its own check. */
    public static String realName = "";
    public static String age = "";

    private int account;
    private GameRoleInfo roleInfo;
    private boolean newRole;

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        LoginNotifier notifier = Platform.getInstance().getLoginNotifier();
        if (notifier == null) {
            return;
        }
        if (nextLoginCancel) {
            nextLoginCancel = false;
            notifier.onCancel();
        } else if (nextLoginError != null) {
            String error = nextLoginError;
            nextLoginError = null;
            notifier.onFailed(error, "-1");
        } else {
            notifier.onSuccess(currentUser(activity));
        }
    }

    /** Switches to the device's next account and reports it, as the vendor's account menu would. */
    public void switchAccount(Activity activity) {
        account++;
        SwitchAccountNotifier notifier = Platform.getInstance().getSwitchAccountNotifier();
        if (notifier != null) {
            notifier.onSuccess(currentUser(activity));
        }
    }

    public void logout(Activity activity) {
        LogoutNotifier notifier = Platform.getInstance().getLogoutNotifier();
        if (notifier == null) {
            return;
        }
        if (nextLogoutError != null) {
            String error = nextLogoutError;
            nextLogoutError = null;
            notifier.onFailed(error, "-1");
        } else {
            notifier.onSuccess();
        }
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo roleInfo, boolean createRole) {
        this.roleInfo = roleInfo;
        this.newRole = createRole;
    }

    /** The role the game last reported, and whether as a new role, for tests to check. */
    public GameRoleInfo getGameRoleInfo() {
        return roleInfo;
    }

    public boolean isNewRole() {
        return newRole;
    }

    private UserInfo currentUser(Activity activity) {
        String device = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        String seed = Sdk.getInstance().getProductCode() + ":" + device + ":" + account;
        String uid = Integer.toHexString(seed.hashCode());
        String token = UUID.nameUUIDFromBytes(seed.getBytes()).toString();
        // The stand-in checks no identity: real name and age are empty unless a test sets them.
        return new UserInfo(uid, "player_" + uid, token, realName, age);
    }
}
