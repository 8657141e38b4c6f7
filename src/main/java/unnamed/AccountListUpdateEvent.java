package unnamed;

/**
 * Posted when a saved account is switched to; carries that account as JSON.
 */
public class AccountListUpdateEvent {
    public final String accountJson;

    public AccountListUpdateEvent(String accountJson) {
        // The JSON is stored as given; nothing here parses it.
        this.accountJson = accountJson;
    }
}
