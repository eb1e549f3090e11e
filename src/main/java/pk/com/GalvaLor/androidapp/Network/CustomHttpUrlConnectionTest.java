package pk.com.GalvaLor.androidapp.Network;

/**
 * The name the callers use from API 21 on; the same connection as CustomHttpUrlConnection.
 */
public class CustomHttpUrlConnectionTest extends CustomHttpUrlConnection {
}
