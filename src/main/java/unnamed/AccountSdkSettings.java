/*
 * Exposes account SDK configuration values as static reads for the rest of the program. Each
 * accessor fetches the config object from AccountSdk on every call, so nothing is cached here and
 * a config set later is seen at once. Each accessor returns one value from that config. When the
 * config is null, the accessor returns a fixed fallback instead. The class keeps no state of its
 * own and needs no particular call order.
 */
package unnamed;

import com.renvozo.library.account.util.AccountSdk;

/**
 * Static accessors over the configuration object from AccountSdk.getAccountConfig(). When it is null, feature
 * flags fall back to off and numeric values to 0.
 */
public class AccountSdkSettings {

    /**
     * The config is read through AccountSdk on every call rather than held in a field, so a config
     * that is replaced is picked up by the next call. With no config present, this returns false.
     */
    public static boolean isOnlineLoginEnabled() {
        if (AccountSdk.getAccountConfig() == null) {
            return false;
        }
        return AccountSdk.getAccountConfig().a();
    }

    public static boolean isPhoneLoginEnabled() {
        if (AccountSdk.getAccountConfig() == null) {
            return false;
        }
        return AccountSdk.getAccountConfig().b();
    }

    /**
     * Unlike the Enabled flags, this falls back to true. With no config, isAutoLoginDisabled
     * reports disabled, which agrees with isOnlineLoginEnabled reporting false for the same
     * missing config.
     */
    public static boolean isAutoLoginDisabled() {
        if (AccountSdk.getAccountConfig() == null) {
            return true;
        }
        return AccountSdk.getAccountConfig().c();
    }

    /**
     * A missing config yields 0, which a caller cannot tell apart from a config that itself
     * returns 0.
     */
    public static int getSmsCodeLength() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().d();
    }

    public static int getLoginRetryLimit() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().l();
    }

    public static int getPasswordMinLength() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().i();
    }

    /**
     * Nothing here checks this value against getPasswordMinLength. With no config, both return 0.
     */
    public static int getPasswordMaxLength() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().j();
    }

    /**
     * This also falls back to true when no config exists, so registration reads as disabled.
     */
    public static boolean isRegisterDisabled() {
        if (AccountSdk.getAccountConfig() == null) {
            return true;
        }
        return AccountSdk.getAccountConfig().m();
    }

    public static boolean isEmailLoginEnabled() {
        if (AccountSdk.getAccountConfig() == null) {
            return false;
        }
        return AccountSdk.getAccountConfig().e();
    }

    public static int getSessionTimeout() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().k();
    }

    public static int getTokenRefreshInterval() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().f();
    }

    public static int getNicknameMaxLength() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().g();
    }

    public static int getAvatarSizeLimit() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().h();
    }

    public static int getCaptchaThreshold() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().p();
    }

    public static int getCountryCodeDefault() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().q();
    }

    public static int getMaxDeviceCount() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().n();
    }

    public static int getLoginAttemptWindow() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().o();
    }

    public static int getAgreementVersion() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().s();
    }

    /**
     * Like every int accessor in this class, this returns 0 without a config, so a version of 0 is
     * also what an absent config produces.
     */
    public static int getPrivacyVersion() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().w();
    }

    public static int getBindLimit() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().x();
    }

    public static int getUnbindCooldown() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().t();
    }

    public static int getOauthTimeout() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().r();
    }

    public static int getQrCodeExpiry() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().u();
    }

    public static int getDeviceLimit() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().v();
    }

    /**
     * This is the third flag with a true fallback; isAutoLoginDisabled and isRegisterDisabled are
     * the other two.
     */
    public static boolean isGuestLoginDisabled() {
        if (AccountSdk.getAccountConfig() == null) {
            return true;
        }
        return AccountSdk.getAccountConfig().y();
    }

    /**
     * The config value is returned unchanged, with no range check, so any int the config gives
     * passes through.
     */
    public static int getRiskLevel() {
        if (AccountSdk.getAccountConfig() == null) {
            return 0;
        }
        return AccountSdk.getAccountConfig().z();
    }
}
