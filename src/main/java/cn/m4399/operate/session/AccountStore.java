/*
 * Persists the names of recent accounts as one comma-joined property, newest first, behind a
 * lazily created singleton.
 */
package cn.m4399.operate.session;

import cn.m4399.operate.OperateCenterConfig;
import cn.m4399.recharge.utils.common.PropertyUtils;

public class AccountStore {
    /**
     * The storage context is read from OperateCenterConfig when the singleton is first built, so
     * that config must be ready before the first getInstance.
     */
    private PropertyUtils properties = new PropertyUtils(OperateCenterConfig.getConfig().getAppContext(), "ope_sdk", "accounts");
    private static AccountStore instance;

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        synchronized (AccountStore.class) {
            if (instance == null) {
                instance = new AccountStore();
            }
        }
        return instance;
    }

    /**
     * Puts name first and appends up to four stored names that differ from it; for example stored
     * "b,a,c" plus adding "a" gives "a,b,c", and a sixth distinct name drops the oldest.
     */
    public void addAccount(String name) {
        String[] names = getAccounts();
        if (names != null) {
            int size = 0;
            String accounts = name;
            for (int i = 0; i < names.length && size < 4; i++) {
                if (!name.equals(names[i])) {
                    accounts += "," + names[i];
                    // keeps 5 accounts at most
                    size++;
                }
            }
            saveAccounts(accounts);
        } else {
            saveAccounts(name);
        }
    }

    private void saveAccounts(String accounts) {
        properties.setProperty("accounts", accounts);
    }

    /**
     * Returns null rather than an empty array when nothing has been stored.
     */
    public String[] getAccounts() {
        String names = properties.getProperty("accounts", null);
        if (names != null) {
            return names.split(",");
        }

        return null;
    }

    public String getAccountsString() {
        return properties.getProperty("accounts");
    }
}
