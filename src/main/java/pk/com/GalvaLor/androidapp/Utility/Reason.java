package pk.com.GalvaLor.androidapp.Utility;

/**
 * The outcome of a call to the web service. The service answers with the ordinal of its outcome
 * in "Reason", so the order of SUCCESS and ERROR is the wire contract; the others are the app's own.
 */
public enum Reason {
    SUCCESS("Done."),
    ERROR("The server refused the request."),
    NO_NETWORK("No network connection. Please connect and try again."),
    IO_EXCEPTION("The server could not be reached."),
    JSON_EXCEPTION("The server's answer could not be read.");

    private final String message;
    private String data;

    Reason(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    /**
     * Keeps the "Data" string of the last successful answer.
     */
    public void putData(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
