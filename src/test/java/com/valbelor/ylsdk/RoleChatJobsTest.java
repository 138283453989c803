/*
 * Checks role reporting and chat through SDKHelper on a session opened by PayJobsTest.login,
 * reading what the game received from NaNoUnityContext.callbacks. Every role starts from
 * PayJobsTest's shared ROLE text, either varied by role or stripped of one field by without. The
 * callback list is cleared before each step, so it holds only that step's results.
 */
package com.valbelor.ylsdk;

import static com.valbelor.ylsdk.PayJobsTest.ROLE;
import static com.valbelor.ylsdk.PayJobsTest.bean;
import static com.valbelor.ylsdk.PayJobsTest.without;
import static org.junit.Assert.assertEquals;

import com.hugenstar.nanobox.NaNoUnityContext;
import com.valbelor.ylsdk.bean.SDKGameAccountParam;
import com.valbelor.ylsdk.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RoleChatJobsTest {

    /**
     * String.replace swaps the role type and name in ROLE, so role(3, "角色3") yields "role_type":3
     * and that name. A ROLE lacking either exact text keeps that part unchanged.
     */
    private static SDKGameAccountParam role(int type, String name) {
        return bean(ROLE.replace("\"role_type\":1", "\"role_type\":" + type).replace("勇者", name), SDKGameAccountParam.class);
    }

    /** Types 2 and 3 succeed on the backend's answer to their report, other types at once; each is saved. */
    @Test
    public void roleReportSavesTheRoleAndReportsCreateAndLevelUp() throws Exception {
        PayJobsTest.login(false);
        for (int type : new int[]{2, 3}) {
            NaNoUnityContext.callbacks.clear();
            SDKHelper.gameAccount(role(type, "角色" + type));
            // Types 2 and 3 have reached the game with nothing yet, so their success is awaited
            // rather than read from the list.
            assertEquals("[]", NaNoUnityContext.callbacks.toString());
            assertEquals("gameAccountSuccess", Game.await("gameAccount"));
            assertEquals("角色" + type, PreferenceUtil.getInstance().getGameAccount().getRole_name());
        }
        NaNoUnityContext.callbacks.clear();
        // Type 1 is answered before gameAccount returns, so the list already holds its success.
        SDKHelper.gameAccount(role(1, "角色1"));
        assertEquals("[gameAccountSuccess]", NaNoUnityContext.callbacks.toString());
    }

    @Test
    public void roleReportFailsForEachMissingField() throws Exception {
        PayJobsTest.login(false);
        NaNoUnityContext.callbacks.clear();
        // A null role fails first, and each later pass drops one field from a valid role in the
        // same order as the expected messages.
        SDKHelper.gameAccount(null);
        String[] fields = {"role_type", "role_id", "role_name", "role_level", "server_id", "server_name", "create_role_time", "money", "experience"};
        for (String field : fields) {
            SDKHelper.gameAccount(bean(without(ROLE, field), SDKGameAccountParam.class));
        }
        List<String> expected = new ArrayList<>();
        for (String message : new String[]{"角色对象不能为空！", "角色类型不能为空！", "角色ID不能为空！", "角色名称不能为空！", "角色等级不能为空！如果没有请填0",
                "服务器ID不能为空！", "服务器名称不能为空！", "创角时间不能为空！如果没有，请填1", "金钱不能为空！如果没有，请填0", "经验不能为空！如果没有，请填0"}) {
            // Every failure carries code 1 before the comma.
            expected.add("gameAccountFailed 1," + message);
        }
        assertEquals(expected, NaNoUnityContext.callbacks);
        // None of the failing calls saved a role.
        assertEquals(null, PreferenceUtil.getInstance().getGameAccount());
    }

    /** Chat needs a reported role; then the chat report goes out and chatSuccess comes on its answer. */
    @Test
    public void chatReportsAfterTheRole() throws Exception {
        PayJobsTest.login(false);
        NaNoUnityContext.callbacks.clear();
        // Chat before any role report fails at once, and the later chat succeeds only after
        // gameAccount.
        SDKHelper.chat("你好");
        SDKHelper.gameAccount(role(1, "勇者"));
        SDKHelper.chat("大家好");
        assertEquals("chatSuccess", Game.await("chatSuccess"));
        assertEquals(Arrays.asList("chatFailed 1,角色信息未上传！", "gameAccountSuccess", "chatSuccess"), NaNoUnityContext.callbacks);
    }
}
