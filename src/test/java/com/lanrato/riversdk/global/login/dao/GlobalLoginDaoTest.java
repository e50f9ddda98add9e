/*
 * Checks the login store only through its public calls. Two saves write a comma-joined
 * PREF_ACCOUNTS string, which the test reads raw, splits and decrypts with the same AESWrapper,
 * then matches against getAllAccountInfo and the last-login getters. AESWrapper is initialised
 * before each test because every save and every decrypt needs it. No test clears stored
 * preferences, so each one assumes it starts from an empty store.
 */
package com.lanrato.riversdk.global.login.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.lanrato.riversdk.core.login.model.UserInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.util.AESWrapper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/**
 * GlobalLoginDao keeps the accounts logged in with a password as a list, newest first, with each
 * password encrypted, and gives the last account and password back in plain text.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GlobalLoginDaoTest {

    /**
     * Robolectric's application context; every dao call and the AESWrapper init use this one
     * object.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * A singleton shared by all tests in this class, not created per test.
     */
    private final GlobalLoginDao dao = GlobalLoginDao.INSTANCE;

    @Before
    public void setUp() {
        // Without this init, the encrypted values the dao writes could not be decrypted back in
        // the assertions below.
        AESWrapper.getInstance().init(context);
    }

    @Test
    public void keepsSavedAccountsWithEncryptedPasswords() {
        // Two different accounts are saved in turn, so the later one, river02, must come out
        // first.
        dao.updateUserProfileInMemory(context, "river01", "secret-1", UserType.NORMAL_TYPE);
        dao.updateUserProfileInMemory(context, "river02", "secret-2", UserType.NORMAL_TYPE);

        // Raw stored string, read with "" as the default when the key is absent.
        String stored = dao.getString(context, "PREF_ACCOUNTS", "");
        // The absence of "secret-" in the raw string shows that neither password is kept as plain
        // text.
        assertFalse(stored.contains("secret-"));
        String[] entries = stored.split(",");
        assertEquals(2, entries.length);
        // newest first, each "account-encryptedPassword"
        String[] newest = entries[0].split("-");
        // Exactly two parts after splitting on "-" shows that the encrypted password itself
        // contains no hyphen.
        assertEquals(2, newest.length);
        assertEquals("river02", newest[0]);
        assertEquals("secret-2", AESWrapper.getInstance().decrypt(newest[1]));
        assertEquals("river01", entries[1].split("-")[0]);
        // Decoding the same string must give the same order, and the equality check relies on
        // UserInfo comparing both account and password.
        List<UserInfo> accounts = dao.getAllAccountInfo(context);
        assertEquals(2, accounts.size());
        assertEquals(new UserInfo("river02", "secret-2"), accounts.get(0));
        assertEquals(new UserInfo("river01", "secret-1"), accounts.get(1));

        // The last password is also kept encrypted under PREF_PWD.
        assertFalse(dao.getString(context, "PREF_PWD", "").contains("secret"));
        assertEquals("river02", dao.getLastLoginAccount(context));
        assertEquals("secret-2", dao.getLastLoginPwd(context));
        // The stored user type is compared as the enum's toString text.
        assertEquals(UserType.NORMAL_TYPE.toString(), dao.getUserType(context));
        assertTrue(dao.getAutoLoginFlag(context));
    }

    @Test
    public void newPasswordOfSavedAccountReplacesItsEntry() {
        dao.updateUserProfileInMemory(context, "river01", "secret-1", UserType.NORMAL_TYPE);
        // The same account saved again with a new password must replace its entry rather than add
        // a second one.
        dao.updateUserProfileInMemory(context, "river01", "secret-9", UserType.NORMAL_TYPE);

        String[] entries = dao.getString(context, "PREF_ACCOUNTS", "").split(",");
        assertEquals(1, entries.length);
        assertEquals("secret-9", AESWrapper.getInstance().decrypt(entries[0].split("-")[1]));
    }

    @Test
    public void accountNameWithHyphenIsKeptWhole() {
        // "john-doe-<encrypted>" splits on "-" into three parts, so the account must be read as
        // everything before the last hyphen, and the duplicate check must match the whole name.
        dao.updateUserProfileInMemory(context, "john-doe", "secret-1", UserType.NORMAL_TYPE);
        dao.updateUserProfileInMemory(context, "john-doe", "secret-2", UserType.NORMAL_TYPE);

        List<UserInfo> accounts = dao.getAllAccountInfo(context);
        assertEquals(1, accounts.size());
        assertEquals(new UserInfo("john-doe", "secret-2"), accounts.get(0));
    }
}
