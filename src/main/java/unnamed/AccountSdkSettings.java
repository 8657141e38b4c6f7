package unnamed;

import com.renvozo.library.account.util.AccountSdk;

/**
 * Static accessors over the configuration object from AccountSdk.o(). When it is null, feature
 * flags fall back to off and numeric values to 0.
 */
public class AccountSdkSettings {

    public static boolean isOnlineLoginEnabled() {
        if (AccountSdk.o() == null) {
            return false;
        }
        return AccountSdk.o().a();
    }

    public static boolean isPhoneLoginEnabled() {
        if (AccountSdk.o() == null) {
            return false;
        }
        return AccountSdk.o().b();
    }

    /**
     * With no configuration, auto login counts as disabled; the flag reads true, the opposite of
     * the "enabled" getters.
     */
    public static boolean isAutoLoginDisabled() {
        if (AccountSdk.o() == null) {
            return true;
        }
        return AccountSdk.o().c();
    }

    /**
     * Zero stands for no configuration; callers using it as a length or limit must treat 0 as
     * unset rather than a real bound.
     */
    public static int getSmsCodeLength() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().d();
    }

    public static int getLoginRetryLimit() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().l();
    }

    public static int getPasswordMinLength() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().i();
    }

    public static int getPasswordMaxLength() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().j();
    }

    /**
     * Absent configuration reports registration as disabled.
     */
    public static boolean isRegisterDisabled() {
        if (AccountSdk.o() == null) {
            return true;
        }
        return AccountSdk.o().m();
    }

    public static boolean isEmailLoginEnabled() {
        if (AccountSdk.o() == null) {
            return false;
        }
        return AccountSdk.o().e();
    }

    public static int getSessionTimeout() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().k();
    }

    public static int getTokenRefreshInterval() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().f();
    }

    public static int getNicknameMaxLength() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().g();
    }

    public static int getAvatarSizeLimit() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().h();
    }

    public static int getCaptchaThreshold() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().p();
    }

    public static int getCountryCodeDefault() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().q();
    }

    public static int getMaxDeviceCount() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().n();
    }

    public static int getLoginAttemptWindow() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().o();
    }

    public static int getAgreementVersion() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().s();
    }

    public static int getPrivacyVersion() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().w();
    }

    public static int getBindLimit() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().x();
    }

    public static int getUnbindCooldown() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().t();
    }

    public static int getOauthTimeout() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().r();
    }

    public static int getQrCodeExpiry() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().u();
    }

    public static int getDeviceLimit() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().v();
    }

    /**
     * Absent configuration reports guest login as disabled.
     */
    public static boolean isGuestLoginDisabled() {
        if (AccountSdk.o() == null) {
            return true;
        }
        return AccountSdk.o().y();
    }

    public static int getRiskLevel() {
        if (AccountSdk.o() == null) {
            return 0;
        }
        return AccountSdk.o().z();
    }
}
