package unnamed;

/**
 * The account SDK's configuration object (AccountSdk.getAccountConfig). Nothing in the app sets
 * one, so AccountSdk keeps null and its users fall back to their defaults.
 */
public class AccountConfig {
}
