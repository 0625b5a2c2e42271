package com.melsavio.utils.event;

/**
 * Posted when an app package was installed or removed.
 */
public class InOrUninstall {
    private String packageName;
    private boolean install;

    public InOrUninstall(String packageName, boolean install) {
        this.packageName = packageName;
        this.install = install;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isInstall() {
        return install;
    }
}
