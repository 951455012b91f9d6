// Stand-in for a crash-reporting SDK (com.report.sdk.ReportSdk): nothing is sent anywhere; the
// client only keeps the user identifier it is given.
package com.report.sdk;

public class ReportSdk {
    private static final ReportSdk instance = new ReportSdk();

    public final Client client = new Client();

    public static ReportSdk getInstance() {
        return instance;
    }

    public static class Client {
        private String userIdentifier;

        public void setUserIdentifier(String identifier) {
            userIdentifier = identifier;
        }
    }
}
