package com.dataeye;

/**
 * REPLACEMENT of the DataEye SDK's account calls (see DCRecorder).
 */
public class DCAccount {
    public static void login(String accountId) {
        DCRecorder.sAccountId = accountId;
        DCRecorder.record("DCAccount.login", accountId);
    }

    public static void setGameServer(String server) {
        DCRecorder.sServer = server;
        DCRecorder.record("DCAccount.setGameServer", server);
    }

    public static void setLevel(int level) {
        DCRecorder.sLevel = level;
        DCRecorder.record("DCAccount.setLevel", level);
    }

    public static void logout() {
        DCRecorder.record("DCAccount.logout");
        DCRecorder.sAccountId = "";
        DCRecorder.sServer = "";
    }
}
