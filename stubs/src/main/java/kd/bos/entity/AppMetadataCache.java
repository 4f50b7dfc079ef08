// Stand-in for the platform's app metadata cache: an app's info by its number (the number is its id here).
package kd.bos.entity;

public final class AppMetadataCache {
    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }

    /** An app's id and number. */
    public static class AppInfo {
        private final String number;

        AppInfo(String number) {
            this.number = number;
        }

        public String getId() {
            return number;
        }
    }
}
